/*
 * One cell of a video layout: an int kind plus two optional payloads, a single VideoInfo content
 * and a CooperateVideoLineInfo row. This class does not tie kind to which payload is set, so both
 * can be present or both absent.
 */
package unnamed;

/**
 * 视频单元信息
 */
public class VideoCellInfo extends BaseInfo {
    /**
     * 单元格类型
     */
    private int kind;

    private VideoInfo content;

    private CooperateVideoLineInfo lineInfo;

    public int getKind() {
        return kind;
    }

    public VideoInfo getContent() {
        return content;
    }

    public CooperateVideoLineInfo getLineInfo() {
        return lineInfo;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setContent(VideoInfo content) {
        this.content = content;
    }

    public void setLineInfo(CooperateVideoLineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }
}
