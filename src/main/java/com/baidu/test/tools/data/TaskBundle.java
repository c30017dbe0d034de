/*
 * Adds nothing to BaseTaskInfo but its own type and serialVersionUID.
 */
package com.baidu.test.tools.data;

/** A group of tasks; the list sorts bundles after the fixed tasks. */
public class TaskBundle extends BaseTaskInfo
{
    private static final long serialVersionUID = 1L;
}
