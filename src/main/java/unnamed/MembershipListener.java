package unnamed;

/** Listener for membership change. */
public interface MembershipListener {
    /** Get called when member info is loaded. */
    void onMembershipUpdated(boolean isVip, boolean isFirst, int level, long deadline);

    /**
     * Reports whether the listener is ready.
     */
    boolean isReady();
}
