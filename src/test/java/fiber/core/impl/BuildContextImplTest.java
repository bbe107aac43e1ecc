/*
 * Checks that pushed error-count scopes count only the errors raised inside them, while the
 * running totals keep all of them.
 */
package fiber.core.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildContextImplTest
{
    @Test
    public void nestedErrorCountsCountOnlyTheirOwnScope()
    {
        BuildContextImpl context = new BuildContextImpl(0);
        context.error("before");
        context.pushErrorCount();
        context.error(new LocationImpl("model.xml", 3), "outer {0}", "x");
        context.pushErrorCount();
        assertEquals(0, context.getCurrentErrorCount());
        context.warn("a warning is no error");
        context.error("inner");
        assertEquals(1, context.getCurrentErrorCount());
        // Popping returns the inner scope's count and folds it into the outer one, so the outer
        // scope goes from 1 to 2; popping that gives 2, and the base count of 1 plus 2 makes 3,
        // with the warning counted nowhere.
        assertEquals(1, context.popErrorCount());
        assertEquals(2, context.getCurrentErrorCount());
        assertEquals(2, context.popErrorCount());
        assertEquals(3, context.getCurrentErrorCount());
        assertEquals(3, context.getErrorCount());
    }
}
