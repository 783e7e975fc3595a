/*
 * Maps the protocol hooks of TMSJSONProtocol onto other names: each hook it overrides (key,
 * request body, response parsing, version, filter fields, reply shape, cancelable) forwards to a
 * method here that a subclass implements or overrides, and the optional ones fall back to the
 * superclass's own answer. request() stores its result in statusCode, which getResultCode then
 * returns. Every setter returns this, so calls chain, as in setInput(a).setOutput(out).request().
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.UcenterProtocolManager;
import com.priravan.market.net.protocol.tms.TMSJSONProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other name of {@link TMSJSONProtocol}: subclasses give the path, request and parsing under
 * these names, and the request itself is the one of TMSJSONProtocol.
 */
public abstract class TmsProtocol extends TMSJSONProtocol {

    /**
     * getJsonDataType turns JSONARRAY into the superclass's JSONARRAY and anything else into
     * JSONOBJECT, and getResponseType gives JSONOBJECT unless a subclass says otherwise.
     */
    public enum ResponseType {
        JSONOBJECT, JSONARRAY
    }

    /** Result of this protocol; inside a batch the batch sets it from its reply. */
    protected int statusCode;

    /** The context the protocol was made with (mContext). */
    protected final Context context;

    public TmsProtocol(Context context) {
        super(context);
        // Read after super(context) has run, so it holds whatever the superclass stored in
        // mContext.
        this.context = mContext;
    }

    /** Path of the request below the version, e.g. "usertask/checkUserTask". */
    public abstract String getActionName();

    /**
     * Called through onMakeRequest with the values given to setInput or to any of its aliases.
     */
    protected abstract JSONObject buildData(JSONObject request, Object[] input) throws JSONException;

    /**
     * Called through onParseResponse; its return value becomes the parse result.
     */
    protected abstract int handleResult(int statusCode, JSONObject response, Object[] output) throws JSONException;

    @Override
    public String getKey() {
        // The action name doubles as the key, so protocols with the same action name give equal
        // keys.
        return getActionName();
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject request, Object[] input) throws JSONException {
        return buildData(request, input);
    }

    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object[] output) throws JSONException {
        return handleResult(statusCode, response, output);
    }

    /**
     * This and getFields and isAbortable are the override points, because the superclass hooks
     * call them; an override must not call the matching superclass hook on this object
     * (getRequestVersion, getFilterFields, isCancelable), or the two would call each other without
     * end.
     */
    protected String getApiVersion() {
        return super.getRequestVersion();
    }

    @Override
    protected String getRequestVersion() {
        return getApiVersion();
    }

    protected String[] getFields() {
        return super.getFilterFields();
    }

    @Override
    protected String[] getFilterFields() {
        return getFields();
    }

    protected ResponseType getResponseType() {
        return ResponseType.JSONOBJECT;
    }

    @Override
    protected EJSON_DATA_TYPE getJsonDataType() {
        return getResponseType() == ResponseType.JSONARRAY ? EJSON_DATA_TYPE.JSONARRAY : EJSON_DATA_TYPE.JSONOBJECT;
    }

    protected boolean isAbortable() {
        return super.isCancelable();
    }

    @Override
    protected boolean isCancelable() {
        return isAbortable();
    }

    @Override
    public int request() {
        // Kept so that getResultCode can give it later; until a request or a batch sets it,
        // statusCode is 0.
        statusCode = super.request();
        return statusCode;
    }

    @Override
    public int getResultCode() {
        return statusCode;
    }

    @Override
    public TmsProtocol setInput(Object... input) {
        // Narrowed to TmsProtocol so chained calls keep this type; every input alias below goes
        // through here, and every output alias through setOutput, so overriding these two covers
        // them all.
        super.setInput(input);
        return this;
    }

    @Override
    public TmsProtocol setOutput(Object... output) {
        super.setOutput(output);
        return this;
    }

    public TmsProtocol setParams(Object... input) {
        return setInput(input);
    }

    public TmsProtocol withInput(Object... input) {
        return setInput(input);
    }

    public TmsProtocol setInputs(Object... input) {
        return setInput(input);
    }

    public TmsProtocol setResults(Object... output) {
        return setOutput(output);
    }

    public TmsProtocol withOutput(Object... output) {
        return setOutput(output);
    }

    public TmsProtocol setCallbackArgs(Object... output) {
        return setOutput(output);
    }

    /**
     * send and execute both go through request, so statusCode is updated as well.
     */
    public int send() {
        return request();
    }

    public int execute() {
        return request();
    }

    /** The server's message of the last reply. */
    public String getErrorMessage() {
        return getResultMessage();
    }

    protected JSONObject buildDataJson() throws JSONException {
        return getInnerReq();
    }

    protected int onResult(int statusCode, JSONObject response) throws JSONException {
        return onParseInnerResponse(statusCode, response);
    }

    /**
     * The same key that UcenterProtocolManager holds in APP_KEY.
     */
    public static String getAppKey() {
        return UcenterProtocolManager.APP_KEY;
    }
}
