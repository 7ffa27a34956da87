/*
 * Northbound view of one CPE device holding its id, serial, type and status, built either from
 * explicit values or from a stored CpeBase.
 */
package org.lordazo.dbtonorthbound;

import org.lordazo.db.CpeBase;
import org.lordazo.util.RestControllerException;

public class CpeNorthBound {
    //"status": 设备状态 Active/Down/Error

    private String dev_id;
    private String dev_esn;
    private int dev_type;
    private String status;

    public CpeNorthBound(String dev_id, String dev_esn, int dev_type, String status) {
        this.dev_id = dev_id;
        this.dev_esn = dev_esn;
        this.dev_type = dev_type;
        this.status = status;
    }

    public String getDev_id() {
        return dev_id;
    }

    public String getDev_esn() {
        return dev_esn;
    }

    public int getDev_type() {
        return dev_type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null cpeBase throws RestControllerException, which GlobalExceptionHandler answers with
     * HTTP 400. Both dev_id and dev_esn take the stored uuid, so they are always equal on this
     * path.
     */
    public CpeNorthBound(CpeBase cpeBase) throws Exception {
        if(cpeBase==null){
            throw new RestControllerException("no such cpe");
        }else{
            dev_esn = cpeBase.getUuid();
            dev_id = dev_esn;
            String status = cpeBase.getState();
            // Matching is exact and case-sensitive: "Up" maps to Active, "Down" stays Down, and
            // any other state, such as "up", becomes Error.
            if(status.equals("Up")){
                this.status = "Active";
            }
            else  if(status.equals("Down")){
                this.status = "Down";
            }else{
                this.status = "Error";
            }
            dev_type = cpeBase.getDevType();
        }
    }
}
