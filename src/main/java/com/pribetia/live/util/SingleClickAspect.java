/*
 * AspectJ around-advice for every method annotated with LimitClick. aroundJoinPoint takes the
 * first View argument, reads the interval from the annotation's value, and lets the call proceed
 * only when XClickUtil.isFastDoubleClick(view, interval) returns false.
 */
package com.pribetia.live.util;

import android.view.View;

import com.pribetia.live.common.interfaces.LimitClick;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class SingleClickAspect {

    private static final long DEFAULT_TIME_INTERVAL = 5000;

    @Around("methodAnnotated()")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        View view = null;
        // 需要检查的View，只支持一个
        for (Object arg : args) {
            if (arg instanceof View) {
                // 获取触发该方法的view
                view = (View) arg;
                break;
            }
        }
        // A matched method with no View argument is never run, because the advice returns without
        // calling proceed().
        if (view == null) return;

        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        // 获取拦截的方法
        if (!method.isAnnotationPresent(LimitClick.class)) return;

        // 使用目标方法的检测时间
        long msec = method.getAnnotation(LimitClick.class)
                .value();

        // Returning here drops the click, and since the advice is void nothing has to be handed
        // back to the caller.
        if (XClickUtil.isFastDoubleClick(view, msec)) return;
        joinPoint.proceed();
    }

    @Pointcut("execution(@com.pribetia.live.common.interfaces.LimitClick * *(..))")
    public void methodAnnotated() {}
}
