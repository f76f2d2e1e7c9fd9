// Stand-in for the evvivo AR SDK, which cannot be had: the outcome of a call into the runtime.
package com.evvivo.common;

public final class CallStatus {
}
