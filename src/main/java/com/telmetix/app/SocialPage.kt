/*
 * Maps each social page to a path suffix, and some pages share one.
 */
package com.telmetix.app

enum class SocialPage(val path: String) {
    Drafts(""), Draft(""), Schedules("/schedules"), NewSchedule("/schedules"), Approvers("/approvers"), Accounts("/accounts")
}
