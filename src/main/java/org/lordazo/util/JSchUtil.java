/*
 * Registers an empty Spring component with no fields or methods.
 */
package org.lordazo.util;

import org.springframework.stereotype.Component;

@Component
public class JSchUtil {
}
