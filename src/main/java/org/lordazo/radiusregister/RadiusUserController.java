/*
 * Registers a RADIUS user from a JSON body with "username" and "pwd". It inserts a
 * Cleartext-Password row into radcheck and a Reply-Message row "Hello <name>" into radreply.
 */
package org.lordazo.radiusregister;

import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/radius")
public class RadiusUserController {

    @RequestMapping(value = "/save", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public void save(@RequestBody Map<String,Object> userinfo) {

        // A missing key gives null, and a value that is not a JSON string fails the cast with
        // ClassCastException.
        String  name = (String) userinfo.get("username");
        String  pwd  = (String) userinfo.get("pwd");
        CheckFormat checkFormat = new CheckFormat();
        checkFormat.setUsername(name);
        checkFormat.setValue(pwd);

        ReplyFormat replyFormat = new ReplyFormat();
        replyFormat.setUsername(name);
        replyFormat.setValue("Hello "+ name);

        String sqlcheck ="insert into radcheck(username,attribute,op,value) values(?,?,?,?)";
        JDBCTools.update(sqlcheck, checkFormat.getUsername(),CheckFormat.getAttribute(),CheckFormat.getOp(),checkFormat.getValue());

        // Each insert runs on its own connection with no shared transaction, so a failure here
        // leaves the radcheck row already written.
        String sqlreply ="insert into radreply(username,attribute,op,value) values(?,?,?,?)";
        JDBCTools.update(sqlreply, replyFormat.getUsername(),ReplyFormat.getAttribute(),ReplyFormat.getOp(),replyFormat.getValue());

    }

}
