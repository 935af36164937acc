/*
 * Adds the stored token as a Bearer header to every outgoing request, then inspects the response
 * to force a logout. A 401 always triggers it; a 403 triggers it only when the body mentions the
 * token. Calls whose path contains "/auth/" are never inspected. The response is always passed
 * back unchanged.
 */
package com.selnera.voucherapp

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Authorization Bearer + 全局登录态拦截：
 * 1）token 过期（401）自动跳回登录页。
 * 2）响应体含“认证令牌”的 403 也跳回登录页。
 */
class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = SessionManager.getToken()
        val req = chain.request().newBuilder().apply {
            // A null or empty token means no Authorization header is sent.
            if (!token.isNullOrEmpty()) addHeader("Authorization", "Bearer $token")
        }.build()
        val resp = chain.proceed(req)
        // Checks the path of the request that actually ran, so a rewritten or redirected request's
        // path is the one tested.
        val path = resp.request.url.encodedPath
        val isAuthCall = path.contains("/auth/") // /auth/ 端点不处理
        if (!isAuthCall) {
            if (resp.code == 401) {
                SessionManager.forceLogoutToLogin("登录已过期，请重新登录")
            } else if (resp.code == 403) {
                // 仅在“认证令牌”类 403 时跳回；其它 403 保持原样
                val body = try { resp.peekBody(2048).string() } catch (e: Exception) { "" }
                // The body is peeked up to 2048 bytes, so the caller can still read it; if peeking
                // fails the body is empty and no logout happens.
                if (body.contains("认证令牌")) {
                    SessionManager.forceLogoutToLogin("登录状态已失效，请重新登录")
                }
            }
        }
        // Even after a forced logout the 401/403 response still reaches the caller.
        return resp
    }
}
