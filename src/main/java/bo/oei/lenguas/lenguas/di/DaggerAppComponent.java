/*
 * Builds every shared dependency as a provider when the component is constructed, then gives the
 * application a dispatching injector for activities, and each activity its own dispatching
 * injector for its fragments and dialogs. The constructor wires factory providers in dependency
 * order and wraps the long-lived ones in DoubleCheck. inject(LenguasApplication) is the only place
 * the activity map is built, so the application has no activity injector from this component until
 * it runs. Every registered factory writes fields through package-level helper setters and reads
 * the providers at the moment a target is injected, not when the map is built.
 */
package bo.oei.lenguas.lenguas.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import bo.oei.lenguas.lenguas.LenguasApplication;
import bo.oei.lenguas.lenguas.LenguasApplicationInjector;
import bo.oei.lenguas.lenguas.activities.card.AbstractCardActivity;
import bo.oei.lenguas.lenguas.activities.card.CardActivityInjector;
import bo.oei.lenguas.lenguas.activities.card.CardLessonActivity;
import bo.oei.lenguas.lenguas.activities.card.CardLessonInjector;
import bo.oei.lenguas.lenguas.activities.card.CardPracticeActivity;
import bo.oei.lenguas.lenguas.activities.card.CardPracticeInjector;
import bo.oei.lenguas.lenguas.activities.card.CardReviewActivity;
import bo.oei.lenguas.lenguas.activities.card.CardReviewInjector;
import bo.oei.lenguas.lenguas.activities.card.CardRoundActivity;
import bo.oei.lenguas.lenguas.activities.card.CardRoundInjector;
import bo.oei.lenguas.lenguas.activities.card.fragments.AssembleCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.AudioQuestionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.BaseCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardFragmentInjector;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardInfoFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardInfoFragmentInjector;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardTournamentPrizeFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.CardTournamentPrizeFragmentInjector;
import bo.oei.lenguas.lenguas.activities.card.fragments.EnrollLessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.ImageChoiceFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonCompleteFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.LessonEndFragmentInjector;
import bo.oei.lenguas.lenguas.activities.card.fragments.LetterCompletionFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PracticeEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmauCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.PrmiCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.ReviewEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.RoundEndFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.SelectCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TinpalCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TranslateCardFragment;
import bo.oei.lenguas.lenguas.activities.card.fragments.TypeCardFragment;
import bo.oei.lenguas.lenguas.activities.home.HomeActivity;
import bo.oei.lenguas.lenguas.activities.home.HomeActivityInjector;
import bo.oei.lenguas.lenguas.activities.home.fragments.HomeFragment;
import bo.oei.lenguas.lenguas.activities.home.fragments.HomeFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivity;
import bo.oei.lenguas.lenguas.activities.navigation.NavigationActivityInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubCreateFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubDetailFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubDetailFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubMemberStatsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubMemberStatsInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubRankingFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubRankingInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubsFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.CreditsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.CreditsFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguageListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguageListFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguagesListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LanguagesListFragmentMembers;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonItemFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonItemFragmentMembers;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LessonsFragmentMembersInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LevelsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.LevelsFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentListFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentRoundsFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.RankingListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.RankingListFragmentMembersInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentDetailsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentDetailsFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentRankingListFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentRankingListFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.TournamentRoundsFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.UserProfileFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.UserProfileFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.ClubCreateFragmentInjector;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.club.MemberLessonFragment;
import bo.oei.lenguas.lenguas.activities.navigation.fragments.club.MemberLessonInjector;
import bo.oei.lenguas.lenguas.auth.LoginFragment;
import bo.oei.lenguas.lenguas.auth.LoginFragmentInjector;
import bo.oei.lenguas.lenguas.auth.RegisterFragment;
import bo.oei.lenguas.lenguas.auth.RegisterFragmentInjector;
import bo.oei.lenguas.lenguas.database.LenguasDatabase;
import bo.oei.lenguas.lenguas.dialog.InvitationDialog;
import bo.oei.lenguas.lenguas.dialog.InvitationDialogInjector;
import bo.oei.lenguas.lenguas.dialog.JoinClubDialog;
import bo.oei.lenguas.lenguas.dialog.JoinClubDialogInjector;
import bo.oei.lenguas.lenguas.dialog.LeaveClubDialog;
import bo.oei.lenguas.lenguas.dialog.LeaveClubDialogInjector;
import bo.oei.lenguas.lenguas.dialog.TournamentRulesDialog;
import bo.oei.lenguas.lenguas.dialog.TournamentRulesDialogInjector;
import bo.oei.lenguas.lenguas.helpers.api.LenguasApi;
import bo.oei.lenguas.lenguas.languages.LanguageItemFragment;
import bo.oei.lenguas.lenguas.languages.LanguageItemFragmentInjector;
import bo.oei.lenguas.lenguas.languages.LanguagesFragment;
import bo.oei.lenguas.lenguas.languages.LanguagesFragmentInjector;
import bo.oei.lenguas.lenguas.repository.AudioRepository;
import bo.oei.lenguas.lenguas.repository.LenguasRepository;
import bo.oei.lenguas.lenguas.repository.WebRepository;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The application's object graph, written out by hand the way Dagger would generate it from
 * AppModule, RxModule and LenguasApiModule (no annotation processor runs in this build).
 * The database, preferences, repositories, sound pool and Gson are one instance each for the whole
 * app; every injected screen gets its own CompositeDisposable, because each clears its own.
 * Activities and fragments are injected through dagger-android's DispatchingAndroidInjector, keyed
 * by their concrete class, with the first commit's *Injector setters.
 */
@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {

    /**
     * Not wrapped in DoubleCheck, so every get() goes back to ContextFactory; the HomeFragment,
     * LessonsFragment, TournamentRankingListFragment and lesson-end injectors read it.
     */
    private Provider<Context> contextProvider;
    private Provider<SharedPreferences> preferencesProvider;
    private Provider<Gson> gsonProvider;
    /**
     * The only piece of the repository graph handed to screens: the database, WebRepository,
     * AudioRepository and sound pool are constructor locals, reachable from outside only through
     * this repository.
     */
    private Provider<LenguasRepository> repositoryProvider;
    /**
     * Left unscoped, unlike the DoubleCheck-wrapped providers, so nothing caches its result here;
     * each injector calls get() once per target, which gives a target one container.
     */
    private Provider<CompositeDisposable> disposableProvider;

    /**
     * Only creates providers: DoubleCheck defers each module call until the first get(), so
     * constructing the component opens no database, reads no preferences and builds no Retrofit
     * client.
     */
    private DaggerAppComponent(Application application) {
        AppModule appModule = new AppModule();
        // Dagger's InstanceFactory rejects null, so a Builder whose application(...) was never
        // called fails here with a NullPointerException.
        Provider<Application> applicationProvider = InstanceFactory.create(application);
        contextProvider = ContextFactory.create(appModule, applicationProvider);
        // DoubleCheck runs the wrapped factory on the first get(), caches the result and returns
        // it to every later caller, locking so concurrent first calls still share one instance.
        preferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(appModule, applicationProvider));
        gsonProvider = DoubleCheck.provider(GsonFactory.create(appModule));
        Provider<LenguasDatabase> databaseProvider = DoubleCheck.provider(DatabaseFactory.create(appModule, applicationProvider));
        // The media client comes from a new LenguasApiModule and is passed only to the
        // WebRepository factory.
        Provider<LenguasApi> mediaApiProvider = DoubleCheck.provider(HelperFactory.create(new LenguasApiModule()));
        // Order matters: gsonProvider, preferencesProvider and mediaApiProvider must already be
        // assigned here, because their current values are what this factory receives.
        Provider<WebRepository> webProvider = DoubleCheck.provider(
                LanguageRepositoryFactory.create(appModule, gsonProvider, preferencesProvider, mediaApiProvider));
        Provider<SoundPool> soundPoolProvider = DoubleCheck.provider(SoundPoolFactory.create(appModule));
        // Depends on webProvider, so it has to come after it; the repository below in turn needs
        // both.
        Provider<AudioRepository> audioProvider = DoubleCheck.provider(
                SoundPlayerFactory.create(appModule, contextProvider, soundPoolProvider, webProvider));
        // Built last because it takes five of the providers above; its first get() triggers the
        // database, web and audio instances in turn.
        repositoryProvider = DoubleCheck.provider(CardRepositoryFactory.create(appModule, databaseProvider,
                webProvider, contextProvider, preferencesProvider, audioProvider));
        // Uses its own new RxModule; no other provider depends on it.
        disposableProvider = RxFactory.create(new RxModule());
    }

    /**
     * Callers set application(...) before build(); build() passes whatever was stored, possibly
     * null, to the constructor.
     */
    public static AppComponent.AppComponentBuilder builder() {
        return new Builder();
    }

    @Override
    public void inject(LenguasApplication lenguasApplication) {
        // Keys must be exact runtime classes: DispatchingAndroidInjector looks a target up by
        // getClass(), so a subclass of a registered activity finds no factory and cannot be
        // injected.
        Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> activities = new HashMap<>();
        // Each Provider.get() returns a new anonymous Builder; dagger-android's create(instance)
        // calls seedInstance then build, and since seedInstance keeps nothing, the returned lambda
        // receives the activity as its inject argument instead.
        activities.put(HomeActivity.class, () -> new HomeModule.HomeSubcomponent.Builder() {
            @Override public void seedInstance(HomeActivity instance) { }
            @Override public AndroidInjector<HomeActivity> build() {
                return instance -> {
                    // fragmentInjector() runs while the activity is being injected, so every
                    // HomeActivity gets a freshly built fragment map and dispatcher of its own.
                    HomeActivityInjector.injectFragmentInjector(instance, fragmentInjector());
                    HomeActivityInjector.injectSession(instance, repositoryProvider.get());
                };
            }
        });
        activities.put(NavigationActivity.class, () -> new NavigationModule.NavigationSubcomponent.Builder() {
            @Override public void seedInstance(NavigationActivity instance) { }
            @Override public AndroidInjector<NavigationActivity> build() {
                return instance -> {
                    NavigationActivityInjector.setDataManager(instance, repositoryProvider.get());
                    NavigationActivityInjector.setFragmentInjector(instance, fragmentInjector());
                };
            }
        });
        // CardLessonActivity and CardPracticeActivity take the of(...) shortcut, while
        // CardReviewActivity and CardRoundActivity use subcomponent builders; both paths do the
        // same thing: common card fields first, then the class's own fragment injector.
        activities.put(CardLessonActivity.class, () -> of((CardLessonActivity instance) -> {
            injectCardActivity(instance);
            CardLessonInjector.injectMembers(instance, fragmentInjector());
        }));
        activities.put(CardPracticeActivity.class, () -> of((CardPracticeActivity instance) -> {
            injectCardActivity(instance);
            CardPracticeInjector.injectMembers(instance, fragmentInjector());
        }));
        activities.put(CardReviewActivity.class, () -> new CardReviewModule.CardReviewSubcomponent.Builder() {
            @Override public void seedInstance(CardReviewActivity instance) { }
            @Override public AndroidInjector<CardReviewActivity> build() {
                return instance -> {
                    injectCardActivity(instance);
                    CardReviewInjector.injectMembers(instance, fragmentInjector());
                };
            }
        });
        activities.put(CardRoundActivity.class, () -> new CardRoundModule.CardRoundSubcomponent.Builder() {
            @Override public void seedInstance(CardRoundActivity instance) { }
            @Override public AndroidInjector<CardRoundActivity> build() {
                return instance -> {
                    injectCardActivity(instance);
                    CardRoundInjector.injectMembers(instance, fragmentInjector());
                };
            }
        });
        // Only these six activity classes are registered; the finished dispatcher is stored on the
        // application through LenguasApplicationInjector.
        LenguasApplicationInjector.injectActivityInjector(lenguasApplication,
                DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activities));
    }

    /**
     * Shared by the four card activities through their AbstractCardActivity base; the single
     * disposableProvider.get() here is separate from the ones their card fragments receive.
     */
    private void injectCardActivity(AbstractCardActivity instance) {
        CardActivityInjector.injectRepository(instance, repositoryProvider.get());
        CardActivityInjector.injectDisposables(instance, disposableProvider.get());
        CardActivityInjector.injectGson(instance, gsonProvider.get());
    }

    /** One dispatching injector for the fragments and dialogs of every screen. */
    private DispatchingAndroidInjector<Fragment> fragmentInjector() {
        // Rebuilt on every call. Keys again must be exact classes, which is why each concrete card
        // and lesson-end fragment is listed rather than BaseCardFragment or LessonEndFragment.
        Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> fragments = new HashMap<>();
        fragments.put(HomeFragment.class, () -> of((HomeFragment instance) -> {
            HomeFragmentInjector.injectSession(instance, repositoryProvider.get());
            HomeFragmentInjector.injectContext(instance, contextProvider.get());
        }));
        fragments.put(LanguagesFragment.class, () -> of((LanguagesFragment instance) -> {
            LanguagesFragmentInjector.injectDataManager(instance, repositoryProvider.get());
            LanguagesFragmentInjector.injectDisposables(instance, disposableProvider.get());
            LanguagesFragmentInjector.injectGson(instance, gsonProvider.get());
        }));
        fragments.put(LanguageItemFragment.class, () -> of((LanguageItemFragment instance) -> {
            LanguageItemFragmentInjector.injectDataManager(instance, repositoryProvider.get());
            LanguageItemFragmentInjector.injectGson(instance, gsonProvider.get());
        }));
        // Login and register fragments receive only the repository: no disposable container and no
        // Gson.
        fragments.put(LoginFragment.class, () -> new LoginFragmentModule.LoginFragmentSubcomponent.Builder() {
            @Override public void seedInstance(LoginFragment instance) { }
            @Override public AndroidInjector<LoginFragment> build() {
                return instance -> LoginFragmentInjector.setRepository(instance, repositoryProvider.get());
            }
        });
        fragments.put(RegisterFragment.class, () -> new RegisterFragmentModule.RegisterFragmentSubcomponent.Builder() {
            @Override public void seedInstance(RegisterFragment instance) { }
            @Override public AndroidInjector<RegisterFragment> build() {
                return instance -> RegisterFragmentInjector.injectDataManager(instance, repositoryProvider.get());
            }
        });
        // Dialogs share this map, which the Class<? extends Fragment> key type allows only for
        // android.support.v4.app.Fragment subclasses.
        fragments.put(InvitationDialog.class, () -> of((InvitationDialog instance) -> {
            InvitationDialogInjector.setService(instance, repositoryProvider.get());
            InvitationDialogInjector.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(JoinClubDialog.class, () -> of((JoinClubDialog instance) -> {
            JoinClubDialogInjector.setService(instance, repositoryProvider.get());
            JoinClubDialogInjector.setDisposables(instance, disposableProvider.get());
            JoinClubDialogInjector.setGson(instance, gsonProvider.get());
        }));
        fragments.put(LeaveClubDialog.class, () -> of((LeaveClubDialog instance) -> {
            LeaveClubDialogInjector.setService(instance, repositoryProvider.get());
            LeaveClubDialogInjector.setDisposables(instance, disposableProvider.get());
        }));
        // The only entry that gets neither the repository nor a disposable container, just the
        // shared Gson.
        fragments.put(TournamentRulesDialog.class, () -> of((TournamentRulesDialog instance) ->
                TournamentRulesDialogInjector.setGson(instance, gsonProvider.get())));
        fragments.put(LanguagesListFragment.class, () -> of((LanguagesListFragment instance) -> {
            LanguagesListFragmentMembers.setLanguageService(instance, repositoryProvider.get());
            LanguagesListFragmentMembers.setPreferences(instance, preferencesProvider.get());
            LanguagesListFragmentMembers.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(LanguageListFragment.class, () -> of((LanguageListFragment instance) -> {
            LanguageListFragmentInjector.injectPreferences(instance, preferencesProvider.get());
            LanguageListFragmentInjector.injectRepository(instance, repositoryProvider.get());
            LanguageListFragmentInjector.injectDisposables(instance, disposableProvider.get());
        }));
        fragments.put(LevelsFragment.class, () -> of((LevelsFragment instance) -> {
            LevelsFragmentInjector.injectRepository(instance, repositoryProvider.get());
            LevelsFragmentInjector.injectGson(instance, gsonProvider.get());
            LevelsFragmentInjector.injectPreferences(instance, preferencesProvider.get());
            LevelsFragmentInjector.injectDisposables(instance, disposableProvider.get());
        }));
        fragments.put(LessonsFragment.class, () -> of((LessonsFragment instance) -> {
            LessonsFragmentMembersInjector.injectContext(instance, contextProvider.get());
            LessonsFragmentMembersInjector.injectPreferences(instance, preferencesProvider.get());
            LessonsFragmentMembersInjector.injectDisposables(instance, disposableProvider.get());
            LessonsFragmentMembersInjector.injectLessonRepository(instance, repositoryProvider.get());
            LessonsFragmentMembersInjector.injectGson(instance, gsonProvider.get());
        }));
        fragments.put(LessonItemFragment.class, () -> of((LessonItemFragment instance) -> {
            LessonItemFragmentMembers.setService(instance, repositoryProvider.get());
            LessonItemFragmentMembers.setGson(instance, gsonProvider.get());
        }));
        fragments.put(RankingListFragment.class, () -> of((RankingListFragment instance) -> {
            // setImageLoader is handed the same single repository instance that every other screen
            // receives.
            RankingListFragmentMembersInjector.setImageLoader(instance, repositoryProvider.get());
            RankingListFragmentMembersInjector.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(UserProfileFragment.class, () -> of((UserProfileFragment instance) -> {
            UserProfileFragmentInjector.injectRepository(instance, repositoryProvider.get());
            UserProfileFragmentInjector.injectDisposables(instance, disposableProvider.get());
        }));
        fragments.put(CreditsFragment.class, () -> of((CreditsFragment instance) -> {
            CreditsFragmentInjector.setRepository(instance, repositoryProvider.get());
            CreditsFragmentInjector.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(ClubsFragment.class, () -> of((ClubsFragment instance) -> {
            ClubsFragmentInjector.setDisposables(instance, disposableProvider.get());
            ClubsFragmentInjector.setClubRepository(instance, repositoryProvider.get());
            ClubsFragmentInjector.setGson(instance, gsonProvider.get());
        }));
        fragments.put(ClubCreateFragment.class, () -> of((ClubCreateFragment instance) -> {
            ClubCreateFragmentInjector.injectDisposables(instance, disposableProvider.get());
            ClubCreateFragmentInjector.injectRepository(instance, repositoryProvider.get());
        }));
        fragments.put(ClubDetailFragment.class, () -> of((ClubDetailFragment instance) -> {
            ClubDetailFragmentInjector.injectDisposables(instance, disposableProvider.get());
            ClubDetailFragmentInjector.injectRepository(instance, repositoryProvider.get());
            ClubDetailFragmentInjector.injectGson(instance, gsonProvider.get());
        }));
        fragments.put(ClubMemberStatsFragment.class, () -> of((ClubMemberStatsFragment instance) -> {
            ClubMemberStatsInjector.setDisposables(instance, disposableProvider.get());
            ClubMemberStatsInjector.setRepository(instance, repositoryProvider.get());
            ClubMemberStatsInjector.setGson(instance, gsonProvider.get());
        }));
        fragments.put(ClubRankingFragment.class, () -> of((ClubRankingFragment instance) -> {
            ClubRankingInjector.setRepository(instance, repositoryProvider.get());
            ClubRankingInjector.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(MemberLessonFragment.class, () -> of((MemberLessonFragment instance) -> {
            MemberLessonInjector.setGson(instance, gsonProvider.get());
            MemberLessonInjector.setRepository(instance, repositoryProvider.get());
            MemberLessonInjector.setDisposables(instance, disposableProvider.get());
        }));
        fragments.put(TournamentListFragment.class, () -> of((TournamentListFragment instance) -> {
            TournamentListFragmentInjector.setDisposables(instance, disposableProvider.get());
            TournamentListFragmentInjector.setRepository(instance, repositoryProvider.get());
            TournamentListFragmentInjector.setGson(instance, gsonProvider.get());
        }));
        fragments.put(TournamentRoundsFragment.class, () -> of((TournamentRoundsFragment instance) -> {
            TournamentRoundsFragmentInjector.injectDisposable(instance, disposableProvider.get());
            TournamentRoundsFragmentInjector.injectRepository(instance, repositoryProvider.get());
            TournamentRoundsFragmentInjector.injectGson(instance, gsonProvider.get());
        }));
        fragments.put(TournamentDetailsFragment.class, () -> of((TournamentDetailsFragment instance) -> {
            TournamentDetailsFragmentInjector.injectGson(instance, gsonProvider.get());
            TournamentDetailsFragmentInjector.injectRepository(instance, repositoryProvider.get());
            TournamentDetailsFragmentInjector.injectDisposables(instance, disposableProvider.get());
        }));
        // One of the few fragments given contextProvider's context alongside its repository and
        // container.
        fragments.put(TournamentRankingListFragment.class, () -> of((TournamentRankingListFragment instance) -> {
            TournamentRankingListFragmentInjector.injectDisposable(instance, disposableProvider.get());
            TournamentRankingListFragmentInjector.injectRepository(instance, repositoryProvider.get());
            TournamentRankingListFragmentInjector.injectContext(instance, contextProvider.get());
        }));
        fragments.put(CardInfoFragment.class, () -> of((CardInfoFragment instance) -> {
            CardInfoFragmentInjector.injectDisposables(instance, disposableProvider.get());
            CardInfoFragmentInjector.injectRepository(instance, repositoryProvider.get());
        }));
        fragments.put(CardTournamentPrizeFragment.class, () -> of((CardTournamentPrizeFragment instance) -> {
            CardTournamentPrizeFragmentInjector.injectImageLoader(instance, repositoryProvider.get());
            CardTournamentPrizeFragmentInjector.injectGson(instance, gsonProvider.get());
        }));
        // Nine concrete card fragments share one injector method; a new card fragment class needs
        // its own entry here, or dispatch finds no factory for it.
        fragments.put(TinpalCardFragment.class, () -> of(this::injectCardFragment));
        fragments.put(PrmiCardFragment.class, () -> of(this::injectCardFragment));
        fragments.put(SelectCardFragment.class, () -> of(this::injectCardFragment));
        fragments.put(PrmauCardFragment.class, () -> of(this::injectCardFragment));
        fragments.put(AudioQuestionFragment.class, () -> of(this::injectCardFragment));
        fragments.put(ImageChoiceFragment.class, () -> of(this::injectCardFragment));
        fragments.put(TypeCardFragment.class, () -> of(this::injectCardFragment));
        fragments.put(LetterCompletionFragment.class, () -> of(this::injectCardFragment));
        fragments.put(AssembleCardFragment.class, () -> of(this::injectCardFragment));
        // Passing injectCardFragment as an AndroidInjector<LessonCompleteFragment> compiles only
        // because LessonCompleteFragment is a BaseCardFragment; the same holds for
        // TranslateCardFragment below.
        fragments.put(LessonCompleteFragment.class, () -> new LessonCompleteFragmentModule.LessonCompleteFragmentSubcomponent.Builder() {
            @Override public void seedInstance(LessonCompleteFragment instance) { }
            @Override public AndroidInjector<LessonCompleteFragment> build() {
                return DaggerAppComponent.this::injectCardFragment;
            }
        });
        fragments.put(TranslateCardFragment.class, () -> new TranslateCardFragmentModule.TranslateCardFragmentSubcomponent.Builder() {
            @Override public void seedInstance(TranslateCardFragment instance) { }
            @Override public AndroidInjector<TranslateCardFragment> build() {
                return DaggerAppComponent.this::injectCardFragment;
            }
        });
        // Enroll, review and round end screens share injectLessonEnd, with PracticeEndFragment
        // reaching it through its subcomponent builder below.
        fragments.put(EnrollLessonEndFragment.class, () -> of(this::injectLessonEnd));
        fragments.put(ReviewEndFragment.class, () -> of(this::injectLessonEnd));
        fragments.put(RoundEndFragment.class, () -> of(this::injectLessonEnd));
        // By the same method-reference rule, PracticeEndFragment must be a LessonEndFragment.
        fragments.put(PracticeEndFragment.class, () -> new PracticeEndFragmentModule.PracticeEndFragmentSubcomponent.Builder() {
            @Override public void seedInstance(PracticeEndFragment instance) { }
            @Override public AndroidInjector<PracticeEndFragment> build() {
                return DaggerAppComponent.this::injectLessonEnd;
            }
        });
        // Each caller gets a new dispatcher over this map; nothing is cached between activities.
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(fragments);
    }

    /**
     * Writes the three fields every BaseCardFragment subclass relies on; each fragment triggers
     * its own disposableProvider.get().
     */
    private void injectCardFragment(BaseCardFragment instance) {
        CardFragmentInjector.setDisposables(instance, disposableProvider.get());
        CardFragmentInjector.setWordRepository(instance, repositoryProvider.get());
        CardFragmentInjector.setGson(instance, gsonProvider.get());
    }

    /**
     * Unlike the card fragments, lesson-end fragments also receive contextProvider's context, for
     * four fields in all.
     */
    private void injectLessonEnd(LessonEndFragment instance) {
        LessonEndFragmentInjector.injectProgressRepository(instance, repositoryProvider.get());
        LessonEndFragmentInjector.injectGson(instance, gsonProvider.get());
        LessonEndFragmentInjector.injectContext(instance, contextProvider.get());
        LessonEndFragmentInjector.injectDisposables(instance, disposableProvider.get());
    }

    /** A factory handing out the given injector, for targets that have no subcomponent of their own. */
    private static <T> AndroidInjector.Factory<T> of(AndroidInjector<T> injector) {
        return instance -> injector;
    }

    /**
     * build() may run more than once, each time making a separate component with its own
     * DoubleCheck singletons.
     */
    private static final class Builder implements AppComponent.AppComponentBuilder {
        private Application application;

        @Override
        public AppComponent.AppComponentBuilder application(Application application) {
            this.application = application;
            // Returns the builder itself so calls can be chained before build().
            return this;
        }

        @Override
        public AppComponent build() {
            return new DaggerAppComponent(application);
        }
    }
}
