/*
 * Fetches one page of comments for a deal, passing dealId, offset, page and the fixed page size,
 * and parses the reply into a Page of Comment.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Comment;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.utils.Constants;

import org.json.JSONException;

public class GetCommentsTask extends BaseApiAsyncTask<Void, Void, Page<Comment>> {

	public static final int ID = GetCommentsTask.class.getName().hashCode();

	private int page;
	private long dealId;
	/**
	 * The constructor takes offset before dealId and page, while getComments takes dealId first,
	 * so argument order matters at call sites.
	 */
	private int offset;

	public GetCommentsTask(LoadingListener loadingListener, int offset, long dealId,
						   int page) {
		super(loadingListener, ID);
		this.page = page;
		this.dealId = dealId;
		this.offset = offset;
	}

	@Override
	protected Page<Comment> doInBackground(Void... params) {
		// JSON and API errors (network down, server failure) are recorded for loadError.
		try {
			return DealParser.parseCommentsAsPage(
					service.getComments(dealId, offset, page, Constants.RESULTS_PER_PAGE));
		} catch (JSONException | ApiException e) {
			exception = e;
			return new Page<Comment>();
		}

	}
}
