/*
 * Per-screen message state: SFMuniTransitFeedUtilities writes the text, the affected stop titles
 * and their count, and the main screen's message loop reads them.
 */
package com.solsavel.sfmunitransit;

import java.util.ArrayList;

/**
 * One object per screen. The feed utilities fill the message fields, and the main screen's
 * message loop reads them.
 */
public class SFMuniTransitGlobalVariables {
	// Message-loop state: 0 not started, 1 cycling route messages, 2 stop.
	public int InitializeMessage=0;
	public String MessageText="";
	public ArrayList<String> messagestopslist=new ArrayList<String>();
	public int MessagesStopsListCount=0;
}
