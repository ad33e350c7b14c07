/*
 * A single-assignment promise: callbacks given to then and addFinally are kept in lists, and the
 * first call to resolve or reject stores the outcome, marks the promise settled and runs the
 * matching callbacks and then the finally callbacks; any later resolve or reject call is ignored.
 */
package br.com.obratia.user.util;

import java.util.ArrayList;
import java.util.List;

public class Promise<T> {

	public interface FinallyCallback {
		/**
		 * Promise never reads the returned boolean.
		 */
		boolean onFinally();
	}

	public interface ErrorCallback {
		boolean onError(Exception error);
	}

	public interface SuccessCallback<T> {
		void onSuccess(T result);
	}

	private List<SuccessCallback<T>> sucessCallbacks;
	private List<ErrorCallback> errorCallbacks;
	private List<FinallyCallback> finallyCallbacks;
	/**
	 * At most one of these flags ever becomes true, because resolve and reject act only while both
	 * are false.
	 */
	private boolean isResolved = false;
	private boolean isRejected = false;
	private T resolvedValue;
	private Exception errorValue;

	public Promise() {
		sucessCallbacks = new ArrayList<SuccessCallback<T>>();
		errorCallbacks = new ArrayList<ErrorCallback>();
		finallyCallbacks = new ArrayList<FinallyCallback>();
	}

	public Promise<T> then(SuccessCallback<T> sucessCallback) {
		return then(sucessCallback, null);
	}

	/**
	 * A callback added after settlement runs at once with the stored outcome, but finally
	 * callbacks added after settlement never run.
	 */
	public Promise<T> then(SuccessCallback<T> sucessCallback, ErrorCallback errorCallback) {
		sucessCallbacks.add(sucessCallback);
		if (errorCallback != null)
			errorCallbacks.add(errorCallback);
		if (isResolved())
			sucessCallback.onSuccess(resolvedValue);
		else if (isRejected() && errorCallback != null)
			errorCallback.onError(errorValue);
		return this;
	}

	public void resolve() {
		resolve(null);
	}

	public void resolve(T resolvedValue) {
		if (isPending()) {
			this.resolvedValue = resolvedValue;
			this.isResolved = true;
			// Success callbacks run in registration order, before any finally callback.
			for (SuccessCallback<T> sucessCallback : sucessCallbacks) {
				sucessCallback.onSuccess(resolvedValue);
			}
			for (FinallyCallback finallyCallback : finallyCallbacks) {
				finallyCallback.onFinally();
			}
		}
	}

	public void reject() {
		reject(null);
	}

	public void reject(Exception errorValue) {
		if (isPending()) {
			this.errorValue = errorValue;
			isRejected = true;
			for (ErrorCallback errorCallback : errorCallbacks) {
				errorCallback.onError(errorValue);
			}
			for (FinallyCallback finallyCallback : finallyCallbacks) {
				finallyCallback.onFinally();
			}
		}
	}

	public Promise<?> addFinally(FinallyCallback callback) {
		finallyCallbacks.add(callback);
		return this;
	}

	private boolean isPending() {
		if (!isResolved && !isRejected)
			return true;
		else
			return false;
	}

	private boolean isResolved() {
		return isResolved;
	}

	private boolean isRejected() {
		return isRejected;
	}

}
