/*
 * Holds a publisher and a publisher user id, and toMap returns them in a new map under the keys
 * "pub" and "puid".
 */
package uk.co.telrovo.eventcountdown;

import java.util.HashMap;
import java.util.Map;

public class PublisherParams {

    private String publisher, publisherUserId;

    public PublisherParams(String publisher, String publisherUserId){

        this.publisher = publisher;

        this.publisherUserId = publisherUserId;

    }

    public Map toMap(){

        HashMap result = new HashMap();

        result.put("puid", publisherUserId);

        result.put("pub", publisher);

        return result;

    }

}
