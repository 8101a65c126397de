package com.heytap.msp.push.service;

/**
 * Stand-in for the OPPO (Heytap) push SDK's service for the older ColorOS push action; it handles
 * the message as DataMessageCallbackService does.
 */
public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
