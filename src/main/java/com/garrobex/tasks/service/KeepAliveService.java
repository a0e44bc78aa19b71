package com.garrobex.tasks.service;

import j2.KeepAliveBaseService;

/**
 * Background service to keep the content provider around.
 */
public class KeepAliveService extends KeepAliveBaseService {
}
