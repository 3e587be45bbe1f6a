package com.drarelix.commontres.util

/**
 * 标在 Activity / Fragment 上：BaseActivity、BaseFragment 在创建时用 isAnnotationPresent 检查，
 * 有则注册 EventBus，销毁时取消注册。运行时可见，所以保留到 RUNTIME。
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindEventBus
