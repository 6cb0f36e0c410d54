/*
 * Asynchronous completion handle that is ended by resolve, reject or rejectNotImplemented.
 * PromiseCallback is the matching success/error listener, and PromiseException is an unchecked
 * exception type.
 */
package com.unionpay.emopsdk.emop.promise;

/**
 * 异步回调
 */
public interface Promise<T> {

	/**
	 * 提供异常信息
	 */
	public class PromiseException extends RuntimeException {

		private static final long serialVersionUID = 6618059773738200338L;

	}

	/**
	 * 回调接口
	 */
	public interface PromiseCallback<T> {

		void onSuccess(T result);

		void onError(Exception e);
	}

	/**
	 * 执行成功
	 */
	void resolve(T result);

	/**
	 * 执行失败
	 */
	void reject(Exception exception);
	
	/**
	 * 未实现
	 */
	void rejectNotImplemented();
}
