// Stand-in for the host's API (atlassian-event).
package com.atlassian.event.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventListener {
}
