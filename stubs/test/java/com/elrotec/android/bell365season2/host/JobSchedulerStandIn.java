/*
 * Stand-in for the system's job scheduler: Robolectric's JobScheduler keeps enqueued jobs but drops
 * their work items and runs nothing. This one keeps the work items, and AppHost.runJobs() runs them in
 * the app's JobIntentService, as the system would. Installed for every test in robolectric.properties.
 */
package com.elrotec.android.bell365season2.host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final List<JobInfo> jobs = new ArrayList<>();
    static final List<JobWorkItem> items = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (jobs) {
            jobs.add(job);
            items.add(work);
        }
        return super.enqueue(job, work);
    }
}
