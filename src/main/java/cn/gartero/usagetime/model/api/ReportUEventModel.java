/*
 * Groups a list of UEventModel records with a record date string in a plain mutable holder; both
 * fields stay null until their setters assign them.
 */
package cn.gartero.usagetime.model.api;

import cn.gartero.usagetime.model.UEventModel;

import java.util.List;

public class ReportUEventModel {
    private List<UEventModel> eventModels;
    private String recordDate;

    public List<UEventModel> getEventModels() {
        return eventModels;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setEventModels(List<UEventModel> eventModels) {
        this.eventModels = eventModels;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }
}
