/*
 * Builds the northbound interface list for one device, with one string map for each interface name
 * stored on the CpeBase, and labels each interface as WAN or LAN.
 */
package org.lordazo.dbtonorthbound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lordazo.db.CpeBase;

public class IfInfoNorthBound{

    private List<Map<String,String>> intfs = new ArrayList<>();

    public List<Map<String,String>> getIntfs() {
        return intfs;
    }

    /**
     * A null cpeBase leaves the list empty. Otherwise the maps keep the order of the stored
     * interface names.
     */
    public IfInfoNorthBound(String dev_id, CpeBase cpeBase) {
        // 每个接口输出 dev_id、if_name、if_lable（WAN/LAN），WAN口附带 access_ipv4
        if(cpeBase!=null){
            List<String> ifs = cpeBase.getInterfaces();
            for(String intf:ifs){
                Map<String,String> map = new HashMap<>();
                int devtype = cpeBase.getDevType();
                // GE0/1/1 and XGE0/1/1 are WAN with the first uplink address on every device type.
                // GE0/1/2 and XGE0/1/2 are WAN with the second uplink address only when devType is
                // 3, so on type 2 GE0/1/2 is LAN and gets no access_ipv4.
                if(intf.equals("GE0/1/1")||intf.equals("XGE0/1/1")){
                    map.put("if_lable","WAN");
                    map.put("access_ipv4",cpeBase.getUplinkIpaddr());
                }else if((devtype==3) && (intf.equals("GE0/1/2")||intf.equals("XGE0/1/2"))){
                    map.put("if_lable","WAN");
                    map.put("access_ipv4",cpeBase.getUplinkIpaddr163());
                }else{
                    map.put("if_lable","LAN");
                }
                map.put("dev_id",dev_id);
                map.put("if_name",intf);
                intfs.add(map);
            }
        }
    }
}
