package com.zalsaro.adapter;

/**
 * Base type of the helpers that turn a question's marked-up text into the views of an exam page
 * (manager.QuestionParseIml); an exam page holds its helper by this type.
 */
public abstract class BaseComplexTextAdapter {
}
