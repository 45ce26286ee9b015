package com.qihoo.gamecenter.sdk.common.diagnose;

import com.qihoo.gamecenter.sdk.support.netdiagnose.core.tools.task.NetDiagnoseTask;

/**
 * 诊断结果回调，与诊断任务的结果回调同形
 */
public interface DiagnoseCallback extends NetDiagnoseTask.ResultListener {
}
