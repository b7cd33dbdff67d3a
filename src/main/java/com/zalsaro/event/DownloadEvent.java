package com.zalsaro.event;

import java.util.Map;

/**
 * A download's progress report: its kind ("on_start", "on_error", "on_progress", "on_finish",
 * "on_cancel"), the task names by task id, and the On*Event holding the details.
 */
public class DownloadEvent {
    private String type;
    private Map<Integer, String> taskNames;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<Integer, String> getTaskNames() {
        return taskNames;
    }

    public void setTaskNames(Map<Integer, String> taskNames) {
        this.taskNames = taskNames;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
