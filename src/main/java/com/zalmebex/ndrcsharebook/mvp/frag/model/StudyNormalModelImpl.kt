/*
 * Implements StudyNormalModel with an empty body, adding no behaviour of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

class StudyNormalModelImpl : StudyNormalModel {
}
