package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

/**
 * Every message sent to this handler is dropped, because the switch on msg.what has no cases.
 */
final class RegisterMessageHandler extends Handler
{
	RegisterMessageHandler(Register register)
	{
		this.register = register;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		}
	}

	private final Register register;
}
