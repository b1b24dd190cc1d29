/*
 * Function object that returns a template's key, typed as Any to fit generic key-selector
 * parameters.
 */
package com.telmetix.app

import com.telmetix.app.data.ServiceSmsTemplate

private object ServiceSmsTemplateKey : (ServiceSmsTemplate) -> Any {
    override fun invoke(template: ServiceSmsTemplate): Any {
        return template.key
    }
}
