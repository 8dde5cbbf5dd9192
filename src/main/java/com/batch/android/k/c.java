/*
 * Extends com.batch.android.d.c with a fixed event name, returned by c(), and an a() override that
 * passes a_3, the tracker list and the protocol to q.a and returns whatever that call gives back.
 */
package com.batch.android.k;

import com.batch.android.c.ac;
import com.batch.android.m.a.e;
import com.batch.android.q;

import java.util.List;

public class c extends com.batch.android.d.c
{	
	private static final String b = "ba_event_ws_finished";
	
	public c( com.batch.android.j.c p_plannedCampaign, com.batch.android.d.c.a p_resultHandler )
	{
		super( p_plannedCampaign, p_resultHandler );
	}
	
	@Override
	protected String c()
	{
		return b;
	}
	
	@Override
	protected ac a( List<com.batch.android.d.b> p_trackers, e p_protocol )
	{
		return q.a( a_3, p_trackers, p_protocol );
	}
}
