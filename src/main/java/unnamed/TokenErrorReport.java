/*
 * Builds and sends a token-error event. report fills scene, error code, message and two extra
 * strings through the chained setters and sends in one call. The public setters also let callers
 * fill the event piece by piece and send it themselves.
 */
package unnamed;

public class TokenErrorReport extends EventStat {
    public TokenErrorReport() {
        super("gamemoneysdk_token_err");
    }

    public TokenErrorReport setScene(int scene) {
        putInt("scene", scene);
        return this;
    }

    public TokenErrorReport setErrorCode(int errorCode) {
        putInt("errcode", errorCode);
        return this;
    }

    public TokenErrorReport setMsg(String msg) {
        putString("msg", msg);
        return this;
    }

    public TokenErrorReport setExtra1(String extra1) {
        putString("extra1", extra1);
        return this;
    }

    public TokenErrorReport setExtra2(String extra2) {
        putString("extra2", extra2);
        return this;
    }

    public void report(int scene,int errCode,String msg,String extra1,String extra2){
        setScene(scene).setErrorCode(errCode).setMsg(msg).setExtra1(extra1).setExtra2(extra2).send();
    }
}
