/*
 * Declares a JsonFactory subclass with an empty body, so it inherits all its behaviour unchanged.
 */
package com.fasterxml.jackson.dataformat.yaml;

import com.fasterxml.jackson.core.JsonFactory;

public class YAMLFactory extends JsonFactory
{
}
