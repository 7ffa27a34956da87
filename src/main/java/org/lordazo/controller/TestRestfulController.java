/*
 * Offers extra endpoints that drive the same ActCpeService: registering simulated devices, reading
 * system info, editing physical ports and restarting simulated devices. It also provides canned
 * scenarios that call the service in a fixed order. Each scenario adds a tenant, creates VLAN
 * sub-interfaces, builds VXLAN tunnels between devices, binds interfaces to the tenant and assigns
 * addresses, and do2 then pairs tunnels into groups and sets up VRRP. The scenarios use hard-coded
 * device ids, so they assume those devices are already known to the service.
 */
package org.lordazo.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lordazo.service.ActCpeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestRestfulController {
    @Autowired
    private ActCpeService cpe;

    @RequestMapping(value = "/resmgr/v1/devfake", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addCpeFake(@RequestBody Map<String, Object> addedCpe) throws Exception{
        String uuid = (String) addedCpe.get("dev_esn");
        String password = (String) addedCpe.get("dev_authpw");
        String vendor = (String) addedCpe.get("dev_vendor");
        // The device type is read from dev_type here, whereas RestfulController.addCpe reads
        // access_type. The same Integer unboxing rules apply.
        int dev_type = (Integer) addedCpe.get("dev_type");
        String wanip = (String) addedCpe.get("wanip");
        String gw = (String) addedCpe.get("gw");

        // 添加模拟设备到资源池
        cpe.addCpeFake(uuid, password, vendor, dev_type,wanip,gw);
    }

    // 测试接口用的，可以删除
    @RequestMapping(value = "/test/do1", method = RequestMethod.GET)
    public void do1() throws Exception{
        // Order matters within the scenario: the tenant comes first, then the sub-interfaces, then
        // the tunnel that names them, then binding the interfaces to the tenant, and finally
        // addresses.
        cpe.addL3vpn("user1",0);

        // 对应用户CPE为：bf519554bb224300b1d071a57a0074cd
        // vxlan的一端
        cpe.addIfCfg("b5bb209b88504531bb9de139224da834", "GE0/1/2.100", "vlan",
                null,null,null,null,null,null);
        cpe.addIfCfg("bf519554bb224300b1d071a57a0074cd", "GE0/1/2", "vlan",
                null,null,null,null,null,null);

        // A tunnel of type L3-EVPN with vni 4097 between the two devices, each end given only its
        // dev_id.
        cpe.addTunnel("vxlan01", "user1", "L3-EVPN", 4097,
                new HashMap<String, Object>() {{
                    put("dev_id", "b5bb209b88504531bb9de139224da834");
                }}, new HashMap<String, Object>() {{
                    put("dev_id", "bf519554bb224300b1d071a57a0074cd");
                }},
                null,null,null);
        // Each end's interface is bound to user1 separately, one call per device.
        cpe.updateL3vpnCpeConfs("user1",
                new HashMap<String, Object>() {{
                    put("dev_id", "b5bb209b88504531bb9de139224da834");
                }}, new ArrayList<Map<String,String>>(){{
                    add(new HashMap<String, String>(){{
                        put("if_name", "GE0/1/2.100");
                    }});
                }});
        cpe.updateL3vpnCpeConfs("user1",
                new HashMap<String, Object>() {{
                    put("dev_id", "bf519554bb224300b1d071a57a0074cd");
                }}, new ArrayList<Map<String,String>>(){{
                    add(new HashMap<String, String>(){{
                        put("if_name", "GE0/1/2");
                    }});
                }});

        cpe.addIfCfg("bf519554bb224300b1d071a57a0074cd", "GE0/1/2", "ip",
                null, new ArrayList<Map<String, String>>(){{
                    add(new HashMap<String, String>(){{
                        put("ip", "192.168.2.1/24");
                    }});
                }},null,null,null,null);

        // The IPSec tunnel has no tenant and no vni; each end carries a dev_id and an access_type.
        cpe.addTunnel("ipsec01",null,"IPSec",null,
                new HashMap<String, Object>(){{
                    put("dev_id", "b5bb209b88504531bb9de139224da834");
                    put("access_type", 16);
                }},
                new HashMap<String, Object>(){{
                    put("dev_id", "bf519554bb224300b1d071a57a0074cd");
                    put("access_type", 17);
                }},null,null,null);
    }

    // 测试接口用的，可以删除
    @RequestMapping(value = "/test/undo1", method = RequestMethod.GET)
    public void undo1() throws Exception{
        cpe.removeL3vpn("user1");
        cpe.removeTunnel("b5bb209b88504531bb9de139224da834", "ipsec01", "IPSec");
        cpe.removeIfCfg("b5bb209b88504531bb9de139224da834", "GE0/1/2.100", "VlanCfg");
    }

    @RequestMapping(value = "/test/do2", method = RequestMethod.GET)
    public void do2() throws Exception{
        cpe.addL3vpn("user1",0);

        // 添加虚拟设备
        List<String> vcpes = new ArrayList<String>(){{
            add("11111111111111111111111111111111");
            add("22222222222222222222222222222222");
            add("33333333333333333333333333333333");
            add("44444444444444444444444444444444");
        }};
        String usercpe = "88888888888888888888888888888888";
        // i is a running counter, mutated in the loop, so it is never read inside the anonymous
        // maps.
        int i = 0;
        for(String vcpe:vcpes){
            i += 1;
            String wanip = i+"."+i+"."+i+"."+i;
            String gw = i+"."+i+"."+i+"."+(i+1);
            // Simulated devices are registered with type 4097 before any configuration refers to
            // them.
            cpe.addCpeFake(vcpe, "root", "fiberhome", 4097,wanip,gw);
        }
        // The user device is registered last and becomes the shared peer of every tunnel built
        // below.
        cpe.addCpeFake(usercpe, "root", "fiberhome", 4097,"8.8.8.8","8.8.8.9");

        // 添加CPE配置
        cpe.addIfCfg(usercpe, "GE0/1/2", "vlan",
                null,null,null,null,null,null);
        i = 0;

        // For each simulated device in turn: a VLAN sub-interface, a VXLAN tunnel named vxlan0i to
        // the user device, binding to user1, and a LAN address. The names run vxlan01 to vxlan04.
        for(String vcpe:vcpes){
            i += 1;
            cpe.addIfCfg(vcpe, "GE0/1/2.100", "vlan",
                    null,null,null,null,null,null);

            // The anonymous maps capture vcpe, which is effectively final for each pass of the
            // enhanced for loop. The tunnel name is built outside them because i changes.
            cpe.addTunnel("vxlan0"+i, "user1", "L3-EVPN", 4097,
                    new HashMap<String, Object>() {{
                        put("dev_id", vcpe);
                    }}, new HashMap<String, Object>() {{
                        put("dev_id", usercpe);
                    }},
                    null,null,null);
            cpe.updateL3vpnCpeConfs("user1",
                    new HashMap<String, Object>() {{
                        put("dev_id", vcpe);
                    }}, new ArrayList<Map<String,String>>(){{
                        add(new HashMap<String, String>(){{
                            put("if_name", "GE0/1/2.100");
                        }});
                    }});
            String lanip = "10.0.1."+i+"/24";
            cpe.addIfCfg(vcpe, "GE0/1/2.100", "ip",
                    null, new ArrayList<Map<String, String>>(){{
                        add(new HashMap<String, String>(){{
                            put("ip", lanip);
                        }});
                    }},null,null,null,null);
        }

        cpe.updateL3vpnCpeConfs("user1",
                new HashMap<String, Object>() {{
                    put("dev_id", usercpe);
                }}, new ArrayList<Map<String,String>>(){{
                    add(new HashMap<String, String>(){{
                        put("if_name", "GE0/1/2");
                    }});
                }});

        cpe.addIfCfg(usercpe, "GE0/1/2", "ip",
                null, new ArrayList<Map<String, String>>(){{
                    add(new HashMap<String, String>(){{
                        put("ip", "192.168.2.1/24");
                    }});
                }},null,null,null,null);

        i = 0;
        for(String vcpe:vcpes){
            i += 1;
            cpe.addTunnel("ipsec0"+i,null,"IPSec",null,
                    new HashMap<String, Object>(){{
                        put("dev_id",vcpe);
                        put("access_type", 16);
                    }},
                    new HashMap<String, Object>(){{
                        put("dev_id",usercpe);
                        put("access_type", 17);
                    }},null,null,null);
        }

        // 建两条隧道组
        // 隧道组建立 grp_num
        int tunnelgroupnum = vcpes.size()/2;
        for(int j = 0 ; j < tunnelgroupnum ; j++) {
            String maintunnel = "vxlan0"+(2*j+1);
            String backuptunenl = "vxlan0"+(2*j+2);
            // j=0 gives main vxlan01, backup vxlan02, group 10. j=1 gives vxlan03, vxlan04, group
            // 20.
            int grp_num = 10*(j+1);
            cpe.addTunnelGroup(usercpe,"user1",maintunnel,backuptunenl,grp_num);

        }

        // 做两组VRRP
        i = 0;
        for(String vcpe:vcpes){
            i += 1;
            String vip = "10.0.1.100";
            // Odd-numbered devices are master and even-numbered ones backup. The VRRP pairs
            // therefore line up with the tunnel groups, and all four share the virtual IP
            // 10.0.1.100.
            String role = (i%2 == 1)?"master":"backup";
            cpe.addIfCfg(vcpe, "GE0/1/2.100", "vrrp",
                    null,null,null,null,null,new HashMap<String, Object>() {{
                        put("vir_ip", vip);
                        put("role" , role);
                    }});
        }

    }

    // 测试接口用的，可以删除
    @RequestMapping(value = "/test/undo2", method = RequestMethod.GET)
    public void undo2() throws Exception{
    }

    // 获取完整的系统信息，格式为json
    @RequestMapping(value = "/systeminfo/v1", method = RequestMethod.GET)
    public Map<String, Object> getSystemInfo(@RequestParam("dev_id") String dev_id) throws Exception {
        // Returns the service's map directly, and Spring serialises it as JSON.
        return cpe.getSystemInfo(dev_id);
    }


    // 增加物理端口
    @RequestMapping(value = "/system/physicalport", method = RequestMethod.POST)
    public void addPhysicalPort(@RequestBody Map<String, String> physicalport) throws Exception {
        // The body is read as a string map, so the uuid and interface values must be JSON strings.
        String uuid = physicalport.get("uuid");
        String intf = physicalport.get("interface");

        cpe.addPhysicalPort(uuid, intf);
    }

    // 删除物理端口
    @RequestMapping(value = "/system/physicalport", method = RequestMethod.DELETE)
    public void delPhysicalPort(@RequestBody Map<String, String> physicalport) throws Exception {
        String uuid = physicalport.get("uuid");
        String intf = physicalport.get("interface");

        // The DELETE takes its keys from the request body, not from query parameters, unlike the
        // deletes in RestfulController.
        cpe.delPhysicalPort(uuid, intf);
    }

    // 仿真启停
    @RequestMapping(value = "/system/fakerestart", method = RequestMethod.POST)
    public void fakerestart(@RequestBody Map<String, String> fakerestart) throws Exception {
        String uuid = fakerestart.get("uuid");
        String ipaddr = fakerestart.get("ipaddr");
        String gateway = fakerestart.get("gateway");

        // Passes the new address and gateway for the simulated device named by uuid. The keys are
        // ipaddr and gateway, not the wanip and gw used when adding.
        cpe.fakerestart(uuid, ipaddr, gateway);
    }
}
