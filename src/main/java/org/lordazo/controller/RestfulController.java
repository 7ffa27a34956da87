/*
 * Exposes the device-management REST API. Each handler pulls fields out of a JSON body, read as a
 * raw Map, or out of query parameters, casts them to the expected types and passes them unchanged
 * to the ActCpeService bean, which does all the work. The controller keeps no state of its own
 * between requests. Any exception, including a failed cast or an absent key, propagates out of the
 * handler, and Spring turns it into an error response. Handlers that return void answer success
 * with an empty body.
 */
package org.lordazo.controller;

import java.util.List;
import java.util.Map;

import org.lordazo.dbtonorthbound.CpeNorthBound;
import org.lordazo.dbtonorthbound.IfInfoNorthBound;
import org.lordazo.service.ActCpeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RestfulController {

    /**
     * This single service instance is shared across all request threads, since the controller is a
     * singleton bean.
     */
    @Autowired
    private ActCpeService cpe;

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    // 添加l3vpn
    @RequestMapping(value = "/tenant/v1", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addL3vpn(@RequestBody Map<String, Object> addL3vpn) throws Exception {
        // 解析租户信息
        String tenant = (String) addL3vpn.get("tenant_id");

        // The second argument is always 0 from this endpoint; only tenant_id is taken from the
        // body.
        cpe.addL3vpn(tenant, 0);

    }

    // 删除l3vpn
    @RequestMapping(value = "/tenant/v1", method = RequestMethod.DELETE)
    public void removeL3vpn(@RequestParam("tenant_id") String tenant_id) throws Exception {

        cpe.removeL3vpn(tenant_id);
    }

    // 增加资源
    @RequestMapping(value = "/resmgr/v1/dev", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addCpe(@RequestBody Map<String, Object> addedCpe) throws Exception {
        // 解析设备信息
        String uuid = (String) addedCpe.get("dev_esn");
        String password = (String) addedCpe.get("dev_authpw");
        String vendor = (String) addedCpe.get("dev_vendor");
        // Jackson maps a JSON integer that fits in an int to Integer, so this cast works for
        // values like 4097. A missing access_type unboxes null and throws NullPointerException. A
        // value too large for int arrives as Long and throws ClassCastException.
        int dev_type = (Integer) addedCpe.get("access_type");

        // 添加到资源池
        cpe.addCpe(uuid, password, vendor, dev_type);
    }


    // 删除资源
    @RequestMapping(value = "/resmgr/v1/dev", method = RequestMethod.DELETE)
    public void removeCpe(@RequestParam("dev_id") String dev_id) throws Exception {


        cpe.removeCpe(dev_id);
    }

    // 查cpe信息
    @RequestMapping(value = "/resmgr/v1/dev", method = RequestMethod.GET)
    public CpeNorthBound getCpeInfo(@RequestParam("dev_id") String dev_id) throws Exception {

        // getCpe's result is wrapped in CpeNorthBound, and Spring serialises that wrapper as the
        // JSON response.
        return new CpeNorthBound(cpe.getCpe(dev_id));
    }


    // 获取接口信息
    @RequestMapping(value = "/resmgr/v1/dev/if", method = RequestMethod.GET)
    public List<Map<String, String>> getIfInfo(@RequestParam("dev_id") String dev_id) throws Exception {

        // The device id is passed both directly and through the looked-up device. The response is
        // only the interface list from the wrapper.
        IfInfoNorthBound ifInfo = new IfInfoNorthBound(dev_id, cpe.getCpe(dev_id));
        return ifInfo.getIntfs();
    }

    // 添加接口配置

    @RequestMapping(value = "/ifconfig/v1/{type}", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addIfCfg(@PathVariable String type,
                         @RequestBody Map<String, Object> ifcfg) throws Exception {
        // 添加接口配置, 通过设置不同参数来实现
        String dev_id = (String) ifcfg.get("dev_id");
        String if_name = (String) ifcfg.get("if_name");
        // These raw casts are unchecked, so element types inside the maps and lists are not
        // verified here. Each one is null when its key is absent, and the service receives the
        // nulls for any config kinds not supplied.
        Map<String,Object> dhcp_config = (Map) ifcfg.get("dhcp_cfg");
        List<Map<String,String>> ip_config = (List) ifcfg.get("ip_cfg");
        List<Map<String,Object>> acl_config = (List) ifcfg.get("acl_cfg");
        List<Map<String,Object>> nat_config = (List) ifcfg.get("nat_cfg");
        List<Map<String,Object>> vlan_config = (List) ifcfg.get("vlan_cfg");
        Map<String,Object> vrrp_config = (Map) ifcfg.get("vrrp_cfg");

        // The path segment type chooses which of the supplied configs the service applies. For
        // example, POST /ifconfig/v1/ip with an ip_cfg list sends type "ip".
        cpe.addIfCfg(dev_id, if_name, type, dhcp_config , ip_config , acl_config , nat_config , vlan_config , vrrp_config);
    }


    //删除接口配置
    @RequestMapping(value = "/ifconfig/v1/{type}", method = RequestMethod.DELETE)
    public void removeIfCfg(@RequestParam("dev_id") String dev_id, @RequestParam("if_name") String if_name,
                            @RequestParam("cfg_type") String cfg_type) throws Exception {
        // The {type} path segment is matched but not read. The kind of config to remove comes from
        // the cfg_type query parameter.
        cpe.removeIfCfg(dev_id, if_name, cfg_type);

    }

    //增加隧道
    @RequestMapping(value = "/tunnelconfig/v1", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addTunnel(@RequestBody Map<String, Object> tunnel) throws Exception {
        // 添加隧道, 通过设置不同参数来实现
        String tunnel_id = (String) tunnel.get("tunnel_id");
        String tenant_id = (String) tunnel.get("tenant_id");
        String tunnel_type = (String) tunnel.get("tunnel_type");
        // vni is an Integer, not an int, so an absent vni reaches the service as null instead of
        // failing on unboxing here.
        Integer vni = (Integer) tunnel.get("vni");
        Map<String,Object> local_info = (Map) tunnel.get("local_info");
        Map<String,Object> peer_info = (Map) tunnel.get("peer_info");
        Map<String,Object> local_acl = (Map) tunnel.get("local_acl");
        Map<String,Object> peer_acl  = (Map) tunnel.get("peer_acl");
        Map<String,String> sec_param = (Map) tunnel.get("sec_param");


        // The body carries no dev_id, so the devices at each end travel inside local_info and
        // peer_info. Removal, by contrast, is keyed by dev_id, tunnel_id and tunnel_type.
        cpe.addTunnel(tunnel_id, tenant_id, tunnel_type, vni , local_info ,peer_info , local_acl , peer_acl, sec_param);
    }

    //删除隧道
    @RequestMapping(value = "/tunnelconfig/v1", method = RequestMethod.DELETE)
    public void removeTunnel(@RequestParam("dev_id") String dev_id, @RequestParam("tunnel_id") String tunnel_id,
                             @RequestParam("tunnel_type") String tunnel_type) throws Exception {
        cpe.removeTunnel(dev_id, tunnel_id, tunnel_type);

    }

    //更新l3vpn配置
    @RequestMapping(value = "/tunnelconfig/v1/if", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void updateL3vpnCpeConfs(@RequestBody Map<String, Object> tunnel) throws Exception {
        String tenant_id = (String) tunnel.get("tenant_id");
        Map<String,Object> local_info = (Map)tunnel.get("local_info");
        List<Map<String,String>> local_vlan = (List)tunnel.get("local_vlan");

        // local_info identifies the device, and each entry of local_vlan names an interface to
        // attach to the tenant. The test controller uses only the dev_id and if_name keys here.
        cpe.updateL3vpnCpeConfs(tenant_id,local_info,local_vlan);
    }

    //增加路由表
    @RequestMapping(value = "/rtconfig/v1/static", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addRoute(@RequestBody Map<String, Object> route) throws Exception {
        String dev_id = (String) route.get("dev_id");
        String tenant_id = (String) route.get("tenant_id");
        List<Map<String,String>> static_rt = (List)route.get("static_rt");
        Map<String,Object> igp_cfg = (Map)route.get("igp_cfg");


        // static_rt and igp_cfg may each be null when absent, and both are forwarded as they are.
        cpe.addRoute(dev_id,tenant_id,static_rt,igp_cfg);
    }

    //删除路由表
    @RequestMapping(value = "/rtconfig/v1/static", method = RequestMethod.DELETE)
    public void removeRoute(@RequestParam("dev_id") String dev_id, @RequestParam(value = "rt_type", required = false) String rt_type,
                            @RequestParam("dst_ip") String dst_ip,
                            @RequestParam("next_hop") String next_hop ,
                            @RequestParam("tenant_id") String tenant_id) throws Exception {

        // Arguments are reordered for the service: tenant_id goes second, before rt_type. rt_type
        // is optional and arrives as null when not sent.
        cpe.removeRoute(dev_id, tenant_id, rt_type, dst_ip, next_hop);

    }


    //增加bfd
    @RequestMapping(value = "/rtconfig/v1/bfd", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addBfd(@RequestBody Map<String, Object> bfd) throws Exception {

    }

    //删除bfd
    @RequestMapping(value = "/rtconfig/v1/bfd", method = RequestMethod.DELETE)
    public void removeBfd() throws Exception {

    }

    // 增加qos
    @RequestMapping(value = "/qosconfig/v1", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addQos(@RequestBody Map<String, Object> qos) throws Exception {
        String dev_id = (String) qos.get("dev_id");
        Map<String, String> apply_if = (Map) qos.get("apply_if");
        List<Map<String, Object>> policies = (List) qos.get("policies");

        // apply_if names where the QoS applies, and policies is forwarded as an unchecked list of
        // maps.
        cpe.addQos(dev_id, apply_if, policies);
    }

    // 删除qos
    @RequestMapping(value = "/qosconfig/v1", method = RequestMethod.DELETE)
    public void removeQos(@RequestParam("dev_id") String dev_id,
                          @RequestParam(value = "tunnel_id", required = false) String tunnel_id,
                          @RequestParam(value = "if_name", required = false) String if_name,
                          @RequestParam("type") String type) throws Exception {
        // tunnel_id and if_name are optional, so either can be null. The service decides from type
        // which one it uses.
        cpe.removeQos(dev_id, tunnel_id, if_name, type);
    }

    //CPE重启/重新回到初始化
    @RequestMapping(value = "/resmgr/v1/admin", method = RequestMethod.HEAD)
    public void resetCpe(@RequestParam("dev_id") String dev_id, @RequestParam("state") String state) throws Exception {

        // Mapped to HEAD, so the client receives only status and headers. The request itself
        // triggers the reset or reinitialisation.
        cpe.resetCpe(dev_id , state);
    }

    //添加隧道组
    @RequestMapping(value = "/tunnelconfig/v1/group", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void addTunnelGroup(@RequestBody Map<String, Object> tunnelgroup) throws Exception {
        String dev_id = (String) tunnelgroup.get("dev_id");
        String tenant_id = (String) tunnelgroup.get("tenant_id");
        // tunnel_ids must hold at least two entries: the first becomes the main tunnel and the
        // second the backup. For ["vxlan01","vxlan02"], main is vxlan01 and backup is vxlan02.
        // Extra entries are ignored, and fewer than two throws IndexOutOfBoundsException.
        String main_tunnel = (String) ((List)tunnelgroup.get("tunnel_ids")).get(0);
        String backup_tunnel = (String) ((List)tunnelgroup.get("tunnel_ids")).get(1);
        // A missing grp_num fails unboxing, so it is effectively required.
        int grp_num = (Integer) tunnelgroup.get("grp_num");


        cpe.addTunnelGroup(dev_id,tenant_id,main_tunnel,backup_tunnel,grp_num);
    }


    //  删除隧道组
    @RequestMapping(value = "/tunnelconfig/v1/group", method = RequestMethod.DELETE)
    public void removeTunnelGroup(@RequestParam("dev_id") String dev_id, @RequestParam("tenant_id") String tenant_id ,
                                  @RequestParam("grp_num") int grp_num) throws Exception {
        // The group is identified by device, tenant and number, matching the grp_num given when it
        // was added.
        cpe.removeTunnelGroup(dev_id,tenant_id,grp_num);
    }


    //把当前配置写入cpe
    @RequestMapping(value = "/resmgr/v1/dev/cfg", method = RequestMethod.HEAD)
    public void writeCpe(@RequestParam("dev_id") String dev_id) throws Exception {
        // Another HEAD trigger. The service pushes the configuration it currently holds for dev_id
        // to the device.
        cpe.writeCpe(dev_id);
    }
}
