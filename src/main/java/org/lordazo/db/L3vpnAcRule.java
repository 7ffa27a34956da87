/*
 * Stores, per tenant, a list of rule maps that each join two sides, with a uuid, a next-hop IP
 * address string and a VNI for each side. A rule is identified by its uuid pair in either order.
 * Adding skips a pair that already exists, updating overwrites all six fields of the match,
 * getting returns the match or null, and removing deletes it or throws. Add and update report
 * their no-op cases only by printing to standard output.
 */
package org.lordazo.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "l3vpnAcRule")
public class L3vpnAcRule {
    @Id
    private String tenant;
    
    private List<Map<String, Object>> acRules;
    
    public L3vpnAcRule(String tenant, List<Map<String, Object>> acRules) {
    	this.tenant = tenant;
    	this.acRules = acRules;
    }
    
    /**
     * An existing pair in either order blocks the add even when the next hops or VNIs differ, so
     * new values for a known pair must go through updateL3vpnAcRule.
     */
    public void addL3vpnAcRule(String uuid1, String nexthopIpaddr1, int acVni1,
    		                    String uuid2, String nexthopIpaddr2, int acVni2) {
    	Iterator<Map<String, Object>> iter = acRules.iterator();
     	while (iter.hasNext()) {
    		Map<String, Object> acRule = iter.next();
            if ((((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2)) ||
                (((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2))) {
                System.out.println("Ac rule already exists!");
                return;
            }
    	}
    	Map<String, Object> acRule = new HashMap<String, Object>() {};
    	acRule.put("uuid1", uuid1);
    	acRule.put("nexthopIpaddr1", nexthopIpaddr1);
    	acRule.put("acVni1", acVni1);
    	acRule.put("uuid2", uuid2);
    	acRule.put("nexthopIpaddr2", nexthopIpaddr2);
    	acRule.put("acVni2", acVni2);
    	acRules.add(acRule);
    }
    
    /**
     * putAll overwrites the six keys of the stored map in place, so the rule keeps its position in
     * the list and any other keys it holds. Arguments given in reverse order swap the sides:
     * updating ("b", ..., "a", ...) over a rule stored as ("a", "b") rewrites uuid1 to "b".
     */
    public void updateL3vpnAcRule(String uuid1, String nexthopIpaddr1, int acVni1,
                        String uuid2, String nexthopIpaddr2, int acVni2) {
    	Iterator<Map<String, Object>> iter = acRules.iterator();
     	while (iter.hasNext()) {
    		Map<String, Object> acRule = iter.next();
            if ((((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2)) ||
                (((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2))) {
        		Map<String, Object> _acRule = new HashMap<String, Object>() {};
        		_acRule.put("uuid1", uuid1);
        		_acRule.put("nexthopIpaddr1", nexthopIpaddr1);
        		_acRule.put("acVni1", acVni1);
        		_acRule.put("uuid2", uuid2);
        		_acRule.put("nexthopIpaddr2", nexthopIpaddr2);
        		_acRule.put("acVni2", acVni2);
        		acRule.putAll(_acRule);
    		    return;
           }
    	}
     	System.out.println("Ac rule to update does not exist!");
    }
    
    /**
     * Matches the pair in either order and returns the stored map itself, or null when no rule
     * matches.
     */
    public Map<String, Object> getL3vpnAcRule(String uuid1, String uuid2) {
     	Iterator<Map<String, Object>> iter = acRules.iterator();
     	while (iter.hasNext()) {
    		Map<String, Object> acRule = iter.next();
            if ((((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2)) ||
                (((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2))) {
                return acRule;
            }
     	}
     	
     	return null;
    }
    
    
    /**
     * Signals a missing rule with a plain Exception, not RestControllerException as the L2 classes
     * do.
     */
    public void removeL3vpnAcRule(String uuid1, String uuid2)
        throws Exception {
     	Iterator<Map<String, Object>> iter = acRules.iterator();
     	while (iter.hasNext()) {
    		Map<String, Object> acRule = iter.next();
            if ((((String)acRule.get("uuid1")).equals(uuid1) && ((String)acRule.get("uuid2")).equals(uuid2)) ||
                (((String)acRule.get("uuid2")).equals(uuid1) && ((String)acRule.get("uuid1")).equals(uuid2))) {
        		iter.remove();
                return;
            }
     	}
     	throw new Exception("Ac rule to remove does not exist!");
    }
    
}
