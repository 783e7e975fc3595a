package unnamed;

import com.priravan.market.model.ConnFailureInfo;

/**
 * Other name of {@link ConnFailureInfo}, used by {@link ConnFailureDao} and {@link NetworkClient}.
 * The record is keyed by its IP ("_id" of "conn_failure"); the IMEI is its device id, the net
 * subtype its extra net info, and the phone model goes in the slot the named side fills with the IMSI.
 */
public class ConnFailure extends ConnFailureInfo {

    public String getId() {
        return getIp();
    }

    public void setId(String id) {
        setIp(id);
    }

    public String getImsi() {
        return getIMSI();
    }

    public void setImsi(String imsi) {
        setIMSI(imsi);
    }

    public void setImei(String imei) {
        setDeviceId(imei);
    }

    public void setPhoneModel(String model) {
        setIMSI(model);
    }

    public void setNetSubtype(String subtype) {
        setExtraNetInfo(subtype);
    }
}
