/*
 * Keeps a JobScheduler job queued for this app by cancelling every pending job and scheduling a
 * fresh one each time the service receives a start command. createJobInfo builds a persisted job
 * with no network, charging or idle requirement. On API 24 and above it is a one-shot job due
 * between 60 and 61 seconds out; below that it is a 60-second periodic job. scheduleJob submits it
 * and logs the outcome. The job callbacks only log.
 */
package com.priravan.market.app;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import unnamed.DrawableUtils;
import unnamed.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AnzhiTaskService extends JobService {

    /**
     * Used as the job id and incremented on each createJobInfo call, so successive jobs get ids 1,
     * 2, 3, and so on.
     */
    int attemptCount = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DrawableUtils.onServiceStart(this, intent, startId);
        Logger.info("---Market job onStartCommand");
        scheduleJob(createJobInfo());
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info("---Market job onStartJob:" + params.getJobId());
        // Returning true tells the system the job's work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info("---Market job onStopJob:" + params.getJobId());
        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }

    public void scheduleJob(JobInfo job) {
        if (job == null) {
            Logger.info("---Market job is null ,return ");
            return;
        }
        JobScheduler js;
        try {
            js = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Clears every job this app has scheduled, so the pending count logged next normally
            // reflects only the job just scheduled.
            js.cancelAll();
            Logger.info("---Market job schedule result :" + js.schedule(job));
            Logger.info("---Market job pendding count:" + js.getAllPendingJobs().size());
        } catch (Exception e) {
            Logger.info("---Market job schedule error!");
            Logger.logException(e);
        }
    }

    public JobInfo createJobInfo() {
        JobInfo jobInfo = null;
        JobInfo.Builder builder = new JobInfo.Builder(attemptCount++, new ComponentName(
                this,
                AnzhiTaskService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        // From API 24 the platform raises short periodic intervals to a 15-minute minimum, so a
        // one-shot job with a tight 60–61 second window is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.info("---Market job API >= 24");
            builder.setMinimumLatency(60 * 1000);
            builder.setOverrideDeadline(61 * 1000);
            builder.setBackoffCriteria(60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
        } else {
            builder.setPeriodic(1000 * 60);
        }
        try {
            // build() throws IllegalArgumentException for an invalid combination of settings; that
            // case returns null, which scheduleJob logs and ignores.
            jobInfo = builder.build();
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }

        return jobInfo;
    }
}
