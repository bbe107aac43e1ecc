/*
 * Lets callers build a criteria filter for an already loaded model from its criteria text and its
 * order text.
 */
package fiber.core.api;

import fiber.core.api.entity.CriteriaFilter;

/**
 * Creates model declarations after loading.
 */
public interface DefinitionFactory
{
    CriteriaFilter newCriteriaFilter(Location location, String name, String criteriaExpression, String orderExpression);
}
