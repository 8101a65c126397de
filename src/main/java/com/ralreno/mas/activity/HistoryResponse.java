package com.ralreno.mas.activity;

import unnamed.ApiResponse;

/**
 * The reply to a history request; on success its data is a HistoryResult.
 */
public class HistoryResponse extends ApiResponse {
}
