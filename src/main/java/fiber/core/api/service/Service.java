/*
 * A definition holding functions, found by name, which may be implicit and may correspond to a
 * structured type. Its build steps each take a resolver and a build context and return a boolean:
 * building structure, parsing terms, typing terms and checking guards. acceptAnnotationValidator
 * hands the service to a validator.
 */
package fiber.core.api.service;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Definition;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.StructuredType;
import java.util.Collection;

public interface Service extends Definition
{
    Collection<Function> getFunctions();

    Function getFunction(String name);

    boolean isImplicit();

    StructuredType getCorrespondingStructuredType();

    boolean buildStructure(Resolver resolver, BuildContext buildContext);

    boolean parseTerms(Resolver resolver, BuildContext buildContext);

    boolean typeTerms(Resolver resolver, BuildContext buildContext);

    boolean checkGuards(Resolver resolver, BuildContext buildContext);

    boolean acceptAnnotationValidator(AnnotationValidator validator);
}
