package org.lordazo.db;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One CLI text sent to a CPE; a CPE has many, each with an id that Mongo generates.
 */
@Document(collection = "commandLog")
public class CommandLog {

    @Id
    private String id;
    private String date;
    private String uuid;
    private String command;

    public CommandLog(String date, String uuid, String command) {
        this.date = date;
        this.uuid = uuid;
        this.command = command;
    }
}
