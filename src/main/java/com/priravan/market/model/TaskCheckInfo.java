/*
 * Holds the outcome of checking one task: a status, a done flag, a check code and a description.
 * It uses plain getters and setters, and TaskInfo carries one of these in its checkInfo field.
 */
package com.priravan.market.model;

public class TaskCheckInfo {
    private int taskStatus;
    private boolean taskDone;
    private int taskCheckCode;
    private String taskCheckDesc;
    
    public int getTaskStatus() {
        return taskStatus;
    }
    
    /**
     * Reads taskDone, which is written by setTaskDone, even though the getter and setter names
     * differ.
     */
    public boolean isTaskFinished() {
        return taskDone;
    }
    
    public int getTaskCheckCode() {
        return taskCheckCode;
    }
    
    public String getTaskCheckDesc() {
        return taskCheckDesc;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskDone(boolean taskDone) {
        this.taskDone = taskDone;
    }

    public void setTaskCheckCode(int taskCheckCode) {
        this.taskCheckCode = taskCheckCode;
    }

    public void setTaskCheckDesc(String taskCheckDesc) {
        this.taskCheckDesc = taskCheckDesc;
    }
    
}
