package com.galsaza.action.log;

import com.galsaza.model.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback or debug-log ticket: what the user typed, what the app adds, and what the log upload
 * answers (confirmationId, logFileName) for the ticket text.
 */
public class LogTicket {
    public String subject;
    public String email;
    public String description;
    public String userName;
    /** The value of the chosen issue-type option. */
    public String feedbackType;
    public String appName;
    /** The app name in lower case with underscores. */
    public String ourApp;
    /** The phone, for the log file's name. */
    public String deviceId;
    /** The current speaker's status, when there is one. */
    public DeviceStatus deviceInfo;
    /** The log store's answer to the upload. */
    public String confirmationId;
    public String logFileName;
    public String emailBody;
    public List<String> tags = new ArrayList<>();
}
