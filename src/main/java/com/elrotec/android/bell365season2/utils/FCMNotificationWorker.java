/*
 * Runs as a WorkManager worker that rebuilds push data as an Intent. Each input-data entry becomes
 * an extra under the same key, the Intent is queued on FCMNotificationJobService, and the worker
 * then returns success.
 */
package com.elrotec.android.bell365season2.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elrotec.android.bell365season2.service.FCMNotificationJobService;

import java.util.Map;

/**
 * FCMService 가 넣은 푸시 데이터를 같은 키의 인텐트 extra 로 옮겨 FCMNotificationJobService 에 넘긴다.
 */
public class FCMNotificationWorker extends Worker {

    public FCMNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent();
        for (Map.Entry<String, Object> entry : getInputData().getKeyValueMap().entrySet()) {
            // Integer values are unboxed and kept as int extras. Any other non-null value, such as
            // a Long or Boolean, is stored as its toString form, and null values are dropped.
            if (entry.getValue() instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() != null) {
                intent.putExtra(entry.getKey(), entry.getValue().toString());
            }
        }
        FCMNotificationJobService.enqueueWork(getApplicationContext(), intent);
        return Result.success();
    }
}
