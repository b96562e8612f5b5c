/*
 * Turns a parsed call, meaning a name, arguments, optional receiver and type arguments, into a
 * concrete expression: an instance or static method call, a constructor call, an array special
 * method or an invocation of a function value. Arguments, type arguments and the enclosing class
 * are resolved lazily and then cached, so they are computed at most once even though resolution
 * may run twice. The search first runs without explanations; if anything throws, it runs again
 * with `explain` set so lookups and logging can report detail. With an explicit receiver, only
 * receiver-based lookups are tried; otherwise a fixed sequence of candidates is tried and the
 * first match wins.
 */
package uk.co.ixrerix.feather.core.internal.expression

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import uk.co.ixrerix.feather.core.debug
import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.feather.core.FeatherPosition
import uk.co.ixrerix.feather.core.internal.Block
import uk.co.ixrerix.feather.core.internal.ResolveTypes
import uk.co.ixrerix.feather.core.internal.UnresolvedType
import uk.co.ixrerix.feather.core.internal.findConstructor
import uk.co.ixrerix.feather.core.internal.findMethod
import uk.co.ixrerix.feather.core.internal.functionClass
import uk.co.ixrerix.feather.core.internal.isArray
import uk.co.ixrerix.feather.core.internal.methodSignature
import uk.co.ixrerix.feather.core.log

/**
 * Holds the unresolved pieces of one call site; each call to `actualImplementation` repeats the
 * search but reuses the cached lazy values.
 */
internal class Call(
        private val explicitReceiver: Expression?,
        private val block: Block,
        private val methodName: String,
        private val ambiguousArguments: List<Expression>,
        private val unresolvedTypeArguments: List<UnresolvedType>,
        private val isInfix: Boolean,
        override val position: FeatherPosition
) : AmbiguousExpression() {

    private val source = position.source

    /**
     * Null when the block has no class context; otherwise it decides whether protected and private
     * members are reachable, by comparing it with receiver and class types.
     */
    private val currentClass: Type? by lazy {
        block.classContext()
    }

    /**
     * Resolved once and shared by both attempts, so the explaining retry sees exactly the same
     * argument types.
     */
    private val actualArguments: List<Expression> by lazy {
        ambiguousArguments.map { it.actual() }
    }

    private val resolvedTypeArguments: List<Type> by lazy {
        unresolvedTypeArguments.map { ResolveTypes.resolve(it, position) }
    }

    /**
     * Any exception from the quiet attempt triggers the second attempt; an exception from the
     * second attempt propagates to the caller unchanged.
     */
    override fun actualImplementation(): Expression {
        return try {
            // The first attempt is made without detailed explanations.
            actualImplementation(false)
        } catch (e: Exception) {
            // If we fail, do it all again, but with extra information.
            actualImplementation(true)
        }
    }

    private fun actualImplementation(explain: Boolean): Expression {

        if (explicitReceiver != null) {
            val actualReceiver = explicitReceiver.actual()

            // An infix call on a class name skips this static-only branch and is treated as a call
            // on the receiver value instead.
            if (actualReceiver is ClassName && !isInfix) {
                // If the expression of the form <classname><dot>, e.g. String.xyz(...)
                // then only a static method of that class is looked for.
                val isCurrentClass = actualReceiver.returnType == currentClass
                // The same flag grants both protected and private access, so `Foo.bar()` written
                // inside `Foo` can reach private statics of `Foo`.
                return findStaticMethodExpression(actualReceiver.type, isCurrentClass, isCurrentClass, explain)
                        ?: {
                            debug(!explain) {
                                log()
                                log("Function not found")
                                log("  className :  ${actualReceiver.name}")
                                log("  functionName ${methodName}")
                                log("  argTypes     ${actualArguments.map { it.returnType }}")
                                log("  typeArgs     ${resolvedTypeArguments}")
                                log("  position     $position")
                            }
                            throw FeatherException("Function not found: ${actualReceiver.name}.${methodName.methodSignature(actualArguments)}", position)
                        }()
            }

            // Find a method on the receiver

            val isSuper = actualReceiver is Super

            // Calls through an explicit receiver never get protected or private access, even when
            // the receiver's type is the current class.
            val expression = findMethodExpression(actualReceiver, allowProtected = false, allowPrivate = false, explain = explain)
            if (expression != null) {
                // Only a `MethodCall` is marked as dispatched through super; other results are
                // returned unmarked.
                if (isSuper && expression is MethodCall) {
                    expression.isSuper = true
                }
                return expression
            }

            // If it wasn't a normal method on the receiver, then try it on the receiver as the first argument.
            // This is not attempted for super.

            if (!isSuper) {
                // The receiver becomes the leading argument, e.g. `s.foo(1)` with `s` a String is
                // looked up as an extension `foo(String, Int)`.
                val receiverPlusArguments = mutableListOf<Expression>()
                receiverPlusArguments.add(actualReceiver)
                receiverPlusArguments.addAll(actualArguments)

                val wrapper = source.findExtensionMethod(methodName, receiverPlusArguments.map { it.returnType }, resolvedTypeArguments, explain)
                if (wrapper != null) {
                    return StaticMethodCall(wrapper, receiverPlusArguments, resolvedTypeArguments, position)
                }
            }

            debug(!explain) {
                log()
                log("Method not found")
                log("  receiver : $actualReceiver (${actualReceiver.returnType})")
                log("  methodName $methodName")
                log("  argTypes   ${actualArguments.map { it.returnType }}")
                log("  typeArgs   ${resolvedTypeArguments}")
                log("  position   $position")
            }
            throw FeatherException("Method not found : ${actualReceiver.methodSignature(methodName, actualArguments)}", position)

        } // end of explicitReceiver != null

        // Start looking for a method without a receiver.


        // Try an extension function
        var wrapper = source.findExtensionMethod(methodName, actualArguments.map { it.returnType }, resolvedTypeArguments, explain)
        // First candidate when there is no receiver: an extension function that matches the
        // arguments exactly as written.
        if (wrapper != null) {
            return StaticMethodCall(wrapper, actualArguments, resolvedTypeArguments, position)
        }


        // Search for a method on THIS.
        val possibleReceivers = mutableListOf<Expression>()
        // Every `this` visible from the block is collected, and the loop below tries them in list
        // order, returning on the first match.
        block.resolveAllIdentifier("this", position, possibleReceivers)
        for (possibleReceiver in possibleReceivers) {
            // Protected and private members are reachable only when this candidate's type is
            // exactly the current class.
            val isCurrentClass = possibleReceiver.returnType == currentClass
            val expression = findMethodExpression(possibleReceiver, allowProtected = isCurrentClass, allowPrivate = isCurrentClass, explain = explain)
            if (expression != null) return expression

            // If we have failed to find a method on the current receiver, then try treating the current receiver as extra argument.

            val receiverPlusArguments = mutableListOf<Expression>()
            receiverPlusArguments.add(possibleReceiver)
            receiverPlusArguments.addAll(actualArguments)
            // Same receiver-as-first-argument fallback as for an explicit receiver, applied to
            // each implicit `this` in turn before moving on.
            val wrapper = source.findExtensionMethod(methodName, receiverPlusArguments.map { it.returnType }, resolvedTypeArguments, explain)
            if (wrapper != null) {
                return StaticMethodCall(wrapper, receiverPlusArguments, resolvedTypeArguments, position)
            }
        }

        // The `!!` below is needed because a lazily delegated property cannot be smart cast after
        // the null check.
        if (currentClass != null) {

            // Search for a static method of the current class.
            val expression = findStaticMethodExpression(currentClass!!, allowProtected = true, allowPrivate = true, explain = explain)
            if (expression != null) {
                return expression
            }
        }

        // Look for a constructor call ClassName(...
        // The class name is resolved using the source, rather than the block.
        val possibleClassName = source.resolveIdentifier(methodName, position)
        // A constructor call is only attempted when the name resolves to a class; inside that
        // class, constructors are searched with the subclass and current-class access flags set.
        if (possibleClassName is ClassName) {
            val isCurrentClass = possibleClassName.type == currentClass
            val wrapper = possibleClassName.type.findConstructor(actualArguments.map { it.returnType }, isSubClassCall = isCurrentClass, isCurrentClass = isCurrentClass, explain = explain)
            if (wrapper != null) {
                return NewInstance(wrapper, actualArguments, position)
            }
        }

        // Try an extension function again
        wrapper = source.findExtensionMethod(methodName, actualArguments.map { it.returnType }, resolvedTypeArguments, explain)
        if (wrapper != null) {
            return StaticMethodCall(wrapper, actualArguments, resolvedTypeArguments, position)
        }


        // Finally, search for a local function (variable of type Function<>)
        val function = block.resolveIdentifier(methodName, position)
        // A local value is invoked only when its type is parameterised over `functionClass`; any
        // other type falls through to the error.
        if (function != null) {
            val returnType = function.returnType
            if (returnType is ParameterizedType && returnType.rawType == functionClass) {
                return InvokeFunction(function, actualArguments, position)
            }
        }


        debug(!explain) {
            log()
            log("Function/Method not found")
            log("  methodName $methodName")
            log("  argTypes   ${actualArguments.map { it.returnType }}")
            log("  typeArgs   ${resolvedTypeArguments}")
            log("  Position   $position")
        }
        // Reached when every candidate above has failed; in the explaining attempt this exception
        // is what the caller finally sees.
        throw FeatherException("Function not found : ${methodName.methodSignature(actualArguments)}", position)
    }

    /**
     * Find a static method of a class.
     */
    private fun findStaticMethodExpression(type: Type, allowProtected: Boolean, allowPrivate: Boolean, explain: Boolean = false): Expression? {
        // Extensions are excluded here because they are searched separately through the source.
        val wrapper = type.findMethod(methodName, actualArguments.map { it.returnType }, resolvedTypeArguments, staticOnly = true, allowExtensions = false,
                allowProtected = allowProtected, allowPrivate = allowPrivate, explain = explain)
        if (wrapper != null) {
            return StaticMethodCall(wrapper, actualArguments, resolvedTypeArguments, position)
        }
        return null
    }

    /**
     * Supplies this call's cached name, arguments, type arguments and position to the shared
     * companion lookup.
     */
    private fun findMethodExpression(receiver: Expression, allowProtected: Boolean, allowPrivate: Boolean, explain: Boolean = false): Expression? {
        return findMethodExpression(methodName, actualArguments, resolvedTypeArguments, receiver, allowProtected, allowPrivate, position, explain)

    }

    companion object {
        /**
         * Kept in the companion so that a method call on a given receiver can be built from
         * explicit values rather than from a `Call` instance.
         */
        internal fun findMethodExpression(methodName: String, actualArguments: List<Expression>, resolvedTypeArguments: List<Type>, receiver: Expression, allowProtected: Boolean, allowPrivate: Boolean, position: FeatherPosition, explain: Boolean = false): Expression? {
            // Special array functions, such as "indices" and "size"
            if (receiver.returnType.isArray && actualArguments.isEmpty()) {
                // For an array receiver with no arguments, the result of the array lookup is
                // final, even when it is null, so `findMethod` is never consulted for such calls.
                return ArraySpecialMethod.findArrayMethod(receiver, methodName, position)
            }

            // Only instance methods of the receiver's static type are searched; null means no
            // match, letting callers try their next candidate.
            val wrapper = receiver.returnType.findMethod(methodName, actualArguments.map { it.returnType }, resolvedTypeArguments, staticOnly = false, allowExtensions = false,
                    allowProtected = allowProtected, allowPrivate = allowPrivate, explain = explain)
            return if (wrapper == null) {
                null
            } else {
                MethodCall(receiver, wrapper, actualArguments, resolvedTypeArguments, position)
            }
        }
    }
}
