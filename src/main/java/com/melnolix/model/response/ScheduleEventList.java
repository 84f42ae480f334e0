package com.melnolix.model.response;

import com.melnolix.model.BaseModel;
import com.melnolix.model.coach.ScheduleEvent;

import java.util.ArrayList;

/**
 * One page of schedule events with its paging links.
 */
public class ScheduleEventList extends BaseModel {
    /**
     * Holds only one page of events. Fetch the next page from links.next.
     */
    private ArrayList<ScheduleEvent> data;
    private Links links;

    public ArrayList<ScheduleEvent> getData() {
        return data;
    }

    public Links getLinks() {
        return links;
    }
}
