package com.pelteno.insider.config;

/**
 * Tags of the SDK's console logs, used by their names.
 */
public enum DebuggingTags {
    exception,
    putContentLogs,
    getRecommendationData,
    handleNotification
}
