/*
 * Static setters assign LessonItemFragment's injected repository and Gson fields; Gson must be set
 * before onViewCreated parses the lesson argument.
 */
package bo.oei.lenguas.lenguas.activities.navigation.fragments;

import com.google.gson.Gson;

import bo.oei.lenguas.lenguas.repository.LenguasRepository;

public final class LessonItemFragmentMembers {

    public static void setService(LessonItemFragment instance, LenguasRepository service) {
        instance.service = service;
    }

    public static void setGson(LessonItemFragment instance, Gson gson) {
        instance.gson = gson;
    }
}
