/*
 * Carries a task's result as a single public message string, null until set.
 */
package com.qihoo.gamecenter.sdk.common.model.task;

/**
 * 任务结果
 */
public class ModelResult {
    public String message;
}
