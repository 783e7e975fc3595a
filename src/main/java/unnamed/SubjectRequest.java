package unnamed;

import android.content.Context;

import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.net.protocol.SpecialSubjectDetailNewProtocol;

import java.util.List;

/**
 * A page of a subject's apps with its header: the apps go into the item list, the read count,
 * description and name into the three labels, and the listener hears the result.
 */
public class SubjectRequest {

    private final Context context;
    private final String url;
    private SubjectRequestListener listener;
    private String sessionId;
    private Object[] params;
    private List<Object> items;
    private String[] labels;

    public SubjectRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setListener(SubjectRequestListener listener) {
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** start, count, type, subject id, index of the list item that opened it */
    public SubjectRequest setParams(int start, int count, int type, long subjectId, int clickIndex) {
        params = new Object[] { start, count, Long.valueOf(subjectId), type, clickIndex };
        return this;
    }

    public SubjectRequest load(List<Object> items, String[] labels) {
        this.items = items;
        this.labels = labels;
        return this;
    }

    public int run() {
        SpecialSubjectDetailNewProtocol protocol = new SpecialSubjectDetailNewProtocol(context);
        protocol.setPath(sessionId);
        SubjectDetailCommentGroupInfo group = new SubjectDetailCommentGroupInfo();
        SubjectInfoNew info = new SubjectInfoNew();
        info.setSubId((Long) params[2]);
        group.setSubjectInfo(info);
        int code = protocol.setInput(params).setOutput(group).request();
        if (code == 200) {
            for (SubjectDetailCommentInfo item : group.getItems()) {
                if (item.getAppInfo() != null) {
                    items.add(item.getAppInfo());
                }
            }
            labels[0] = info.getSubReadTotal();
            labels[1] = info.getSubjectDesc();
            labels[2] = info.getSubName();
        }
        if (listener != null) {
            listener.onResult(code, url);
        }
        return code;
    }
}
