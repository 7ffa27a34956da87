/*
 * Holds, per tenant, a list of rules that each join two cpes, with a next-hop address and an ac
 * vni for each side, stored as a map of six keys. Every method finds a rule by its cpe pair
 * regardless of order, so (A, B) and (B, A) name the same rule. Edits change the stored maps in
 * place and last only once the document is saved through L2vpnAcRuleRepository.
 */
package org.lordazo.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "l2vpnAcRule")
public class L2vpnAcRule {

    /**
     * The tenant is the document id, which gives one rule list per tenant.
     */
    @Id
    private String tenant;

    private List<Map<String, Object>> acRules;

    public L2vpnAcRule(String tenant, List<Map<String, Object>> acRules) {
        this.tenant = tenant;
        this.acRules = acRules;
    }

    /**
     * If the pair is already present in either order, the rule is left as is and only a console
     * message is printed, so the first rule added for a pair wins.
     */
    public void addL2vpnAcRule(String uuid1, String nexthopIpaddr1, int acVni1, String uuid2, String nexthopIpaddr2, int acVni2) {

        Iterator<Map<String, Object>> iter = acRules.iterator();
        while (iter.hasNext()) {
            Map<String, Object> acRule = iter.next();
            if (((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2) ||
                    ((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2)) {
                System.out.println("Ac rule already exists!");
                return;
            }
        }

        Map<String, Object> acRule = new HashMap<String, Object>() {{
            put("uuid1", uuid1);
            put("nexthopIpaddr1", nexthopIpaddr1);
            put("acVni1", acVni1);
            put("uuid2", uuid2);
            put("nexthopIpaddr2", nexthopIpaddr2);
            put("acVni2", acVni2);
        }};

        acRules.add(acRule);
    }

    /**
     * Overwrites all six keys of the matched rule, so its orientation follows the call: a rule
     * stored as (B, A) and updated with (A, B) ends with uuid1 A. A missing pair only prints a
     * message, whereas removal throws.
     */
    public void updateL2vpnAcRule(String uuid1, String nexthopIpaddr1, int acVni1, String uuid2, String nexthopIpaddr2, int acVni2) {

        Iterator<Map<String, Object>> iter = acRules.iterator();
        while (iter.hasNext()) {
            Map<String, Object> acRule = iter.next();
            if (((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2) ||
                    ((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2)) {
                Map<String, Object> _acRule = new HashMap<String, Object>() {{
                    put("uuid1", uuid1);
                    put("nexthopIpaddr1", nexthopIpaddr1);
                    put("acVni1", acVni1);
                    put("uuid2", uuid2);
                    put("nexthopIpaddr2", nexthopIpaddr2);
                    put("acVni2", acVni2);
                }};

                acRule.putAll(_acRule);

                return;
            }
        }

        System.out.println("Ac rule to update does not exist!");
    }

    /**
     * Returns the stored rule map itself, so edits to it change this document, or null when no
     * rule joins the pair.
     */
    public Map<String, Object> getL2vpnAcRule(String uuid1, String uuid2) {

        Iterator<Map<String, Object>> iter = acRules.iterator();
        while (iter.hasNext()) {
            Map<String, Object> acRule = iter.next();
            if (((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2) ||
                    ((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2))
                return acRule;
        }

        return null;
    }

    /**
     * Removes only the first rule for the pair, matched in either order.
     */
    public void removeL2vpnAcRule(String uuid1, String uuid2) throws Exception {
        Iterator<Map<String, Object>> iter = acRules.iterator();
        while (iter.hasNext()) {
            Map<String, Object> acRule = iter.next();
            if (((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2) ||
                    ((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2)) {
                iter.remove();
                return;
            }
        }

        throw new Exception("Ac rule to remove does not exist!");
    }
}
