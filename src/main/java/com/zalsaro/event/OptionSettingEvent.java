package com.zalsaro.event;

/**
 * Posted when the user changes which word options are hidden; carries the excluded options.
 */
public class OptionSettingEvent {
    private final String options;

    public OptionSettingEvent(String options) {
        this.options = options;
    }

    public String getOptions() {
        return options;
    }
}
