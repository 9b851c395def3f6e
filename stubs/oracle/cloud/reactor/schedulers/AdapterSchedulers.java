// Stands in for the host's Reactor schedulers.
package oracle.cloud.reactor.schedulers;

import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

public class AdapterSchedulers {
    public static Scheduler inbound() {
        return Schedulers.boundedElastic();
    }
}
