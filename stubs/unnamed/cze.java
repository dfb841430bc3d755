// Stand-in for RxJava 1's rx.Scheduler: holds the real scheduler that czb and cyx hand on to.
package unnamed;

import rx.Scheduler;

public class cze {
    final Scheduler scheduler;

    public cze(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
