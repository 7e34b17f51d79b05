/*
 * Each request type has its own handler method; run and cancel are overloaded on script and
 * microapp requests, so the static type of the request selects the method. A handler may throw
 * ServiceControlException to fail a request.
 */
package com.cisco.ged125;

/**
  * Receives the Service Control requests of a ServiceControlCall.
  */
public interface ServiceControlCallback
{
	public void run(ScriptRequest request) throws ServiceControlException;

	public void cancel(ScriptRequest request) throws ServiceControlException;

	/**
	 * Only the microapp run may also throw MicroappException, which carries the error code.
	 */
	public void run(MicroappRequest request) throws ServiceControlException, MicroappException;

	public void cancel(MicroappRequest request) throws ServiceControlException;

	public void connect(ConnectRequest request) throws ServiceControlException;

	public void connectToResource(ConnectToResourceRequest request) throws ServiceControlException;

	public void temporaryConnect(TemporaryConnectRequest request) throws ServiceControlException;

	public void release(ReleaseRequest request) throws ServiceControlException;

	/** The call's requests are aborted. */
	public void abort();
}
