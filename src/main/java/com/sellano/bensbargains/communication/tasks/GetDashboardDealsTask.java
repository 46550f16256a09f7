/*
 * A SearchDealsTask for the dashboard that sets only sort, page and the staff-picks flag, passes
 * null for the other arguments, and reports under its own ID.
 */
package com.sellano.bensbargains.communication.tasks;

public class GetDashboardDealsTask  extends SearchDealsTask  {
	public static final int ID = GetDashboardDealsTask.class.getName().hashCode();

	public GetDashboardDealsTask(LoadingListener loadingListener, String sort, int page,
			Boolean staffPicks) {
		super(loadingListener,null ,null, staffPicks, null, null, null, sort, page, null, null, ID);
	}
	

}
