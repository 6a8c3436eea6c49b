package com.cyrovo.sptcc.net;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.cyrovo.sptcc.constant.MessageType;

import standin.Backend;

public class MessageClientTest {
	/** A reply other than 200 (an order the backend does not hold) gives null. */
	@Test
	public void non200ReplyGivesNull() throws Exception {
		Backend.start();
		assertNull(MessageClient.request(MessageType.OD.getUrl() + ";jsessionid=none"));
	}
}
