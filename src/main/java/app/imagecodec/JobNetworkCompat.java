/*
 * Sets the network a scheduled job requires on the given job builder, using a NetworkRequest.
 */
package app.imagecodec;

import android.app.job.JobInfo;
import android.net.NetworkRequest;

public final class JobNetworkCompat
{
    public static void setRequiredNetworkRequest(JobInfo.Builder builder, NetworkRequest request)
    {
        builder.setRequiredNetwork(request);
    }
}
